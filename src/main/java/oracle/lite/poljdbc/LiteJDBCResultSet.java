/*
 * Package-private reader contract. getVal takes the SQL type and scale so that an implementation
 * can pick the getter and the rounding.
 */
package oracle.lite.poljdbc;

import java.sql.SQLException;

interface LiteJDBCResultSet extends LiteJDBCWarning
{
  void close() throws SQLException;
  
  boolean fetch() throws SQLException;
  
  Object getColAttribute(short parmfieldIdentifier, int parmcolumn) throws SQLException;
  
  int getColumnCount() throws SQLException;
  
  int getConnectionHdl();
  
  int getStatementHdl();
  
  Object getVal(int column, int sqlType, int scale) throws SQLException;
  
}
