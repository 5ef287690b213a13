/*
 * Declares how embedded-mode objects are created. Each create method takes the connection,
 * statement or result set that the new object is built on, mirroring how LiteEmbStatement and
 * LiteEmbResultSet take their parents' handles. The no-argument init and cleanup methods complete
 * the contract.
 */
package oracle.lite.poljdbc;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Used for instantiation of objects of classes that provide interfaces for
 * embedded mode. Connection, Statement, PreparedStatement, CallableStatement, 
 * ResultSet, Lobs.
 *
 */
public interface LiteJDBCFactory
{
  void cleanup() throws SQLException;
  LiteJDBCLob createBlob(LiteJDBCConnection conn) throws SQLException;
  LiteJDBCCallableStmt createCallableStatement(LiteJDBCConnection conn, String sqlString) throws SQLException;
  LiteJDBCLob createClob(LiteJDBCConnection conn) throws SQLException;
  LiteJDBCConnection createConnection(String prm) throws SQLException;
  InputStream createPartialInputStream(LiteJDBCResultSet rs, int colno, short type) throws SQLException;
  LiteJDBCPrepStmt createPreparedStatement(LiteJDBCConnection conn, String sqlString) throws SQLException;
  LiteJDBCResultSet createResultSet(LiteJDBCStmt lstmt) throws SQLException;
  LiteJDBCStmt createStatement(LiteJDBCConnection conn) throws SQLException;
  void init() throws SQLException;
}
