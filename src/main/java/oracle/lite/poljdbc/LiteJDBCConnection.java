package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 *
 * It is implemented by the LiteEmbJDBCConnection class. The class provides the 
 * connection APIs for the underlying implementation.
 */
public interface LiteJDBCConnection extends LiteJDBCWarning
{
  /**
   * Releases the native connection. free() is separate, and in the embedded connection it does
   * nothing.
   */
  void close() throws SQLException;
  
  void connect(String parmDSN) throws SQLException;
  
  void endTxn(short parmAction) throws SQLException;
  
  void free() throws SQLException;
  
  /**
   * The embedded connection returns 0 after close or a failed connect.
   */
  int getConnectionHdl() throws SQLException;
  
  Object getDBInfo(short parmInfoType) throws SQLException;
  
  Object getOption(short parmOptionType) throws SQLException;

  String getURL() throws SQLException;
  
  String nativeSql(String parmSQLStatement) throws SQLException;
  
  void setOption(short parmOptionType, Object parmOptionVal) throws SQLException;

}
