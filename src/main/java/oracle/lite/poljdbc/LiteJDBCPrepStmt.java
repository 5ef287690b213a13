/*
 * Adds prepared execution to the statement contract: prepare, binding values or nulls by parameter
 * number, binding stream parameters with a length, and execute. paramData takes a boolean array to
 * report into. The three byte constants are distinct stream kind codes, 0 to 2.
 */
package oracle.lite.poljdbc;

import java.sql.SQLException;

public interface LiteJDBCPrepStmt extends LiteJDBCStmt
{
  byte ASCIISTREAM = 0;
  byte UNICODESTREAM = 1;
  byte BINARYSTREAM = 2;
  
  void bindStreamParam(int parmParamNumber, short parmCType, short parmSqlType, int parmLength) throws SQLException;
  boolean execute() throws SQLException;
  int paramData(boolean[] parmDataNeeded) throws SQLException;
  int[] prepare() throws SQLException;
  void reset(boolean all) throws SQLException;
  void setNull(int parmParamNumber, short parmSqlType) throws SQLException;
  void setRTStreamVal(String parmStringStream) throws SQLException;
  void setRTStreamVal(short parmStreamType, byte []parmStream, int parmStreamLength) throws SQLException;
  void setVal(int parmParamNumber, int parmParamDataType, int parmParampSqlDataType, int scale, Object value) throws SQLException;
}
