package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * Embedded-mode callable statement. A parameter registered as OUT that is also set as input is
 * IN OUT.
 */
class LiteEmbCallableStatement extends LiteEmbPreparedStatement implements LiteJDBCCallableStmt
{
  LiteEmbCallableStatement(LiteEmbJDBCConnection connection, String parmSql) throws SQLException
  {
    super(connection, parmSql);
  }

  /**
   * The type is a java.sql.Types value.
   */
  public void registerOutParam(int parmParamNumber, int parmSqlType, int scale) throws SQLException
  {
    jniRegisterOutParam(jhdbc, jhstmt, parmParamNumber, parmSqlType, scale);
  }

  /**
   * The value the last execute gave the parameter; POLJDBCNullException when it is NULL.
   */
  public Object getOutVal(int parmParamNumber) throws SQLException
  {
    return (jniGetOutParam(jhdbc, jhstmt, parmParamNumber));
  }

  private native Object jniGetOutParam(int hdbc, int hstmt, int param) throws SQLException;
  private native void jniRegisterOutParam(int hdbc, int hstmt, int param, int sqlType, int scale) throws SQLException;
}
