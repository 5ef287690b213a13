package oracle.lite.poljdbc;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Embedded-mode prepared statement. The SQL is kept until prepare(); each parameter is bound in
 * the engine as it is set, a BLOB or CLOB by its locator.
 */
class LiteEmbPreparedStatement extends LiteEmbStatement implements LiteJDBCPrepStmt
{
  protected String sql;

  LiteEmbPreparedStatement(LiteEmbJDBCConnection connection, String parmSql) throws SQLException
  {
    super(connection);
    sql = parmSql;
  }

  /**
   * Makes the 1-based parameter data at execution: its value is sent later, in pieces, through
   * paramData and setRTStreamVal. C type -2 sends bytes, 1 characters.
   */
  public void bindStreamParam(int parmParamNumber, short parmCType, short parmSqlType, int parmLength) throws SQLException
  {
    jniBindStreamParam(jhdbc, jhstmt, parmParamNumber, parmCType, parmSqlType, parmLength);
  }

  /**
   * Returns true when the statement ran and gave a result set; false also when stream parameters
   * are still to be sent, in which case paramData runs it.
   */
  public boolean execute() throws SQLException
  {
    return (jniExecute(jhdbc, jhstmt) && jniNumResultCols(jhdbc, jhstmt) > 0);
  }

  /**
   * Returns the next stream parameter to send (0-based) with parmDataNeeded[0] true; when none is
   * left the statement has run, parmDataNeeded[0] is false and 0 is returned.
   */
  public int paramData(boolean[] parmDataNeeded) throws SQLException
  {
    int param = jniParamData(jhdbc, jhstmt);
    parmDataNeeded[0] = (param != 0);
    return (param != 0) ? param - 1 : 0;
  }

  /**
   * Prepares the SQL and returns the described ODBC SQL type of each marker, index i for marker
   * i + 1; null when there is none.
   */
  public int[] prepare() throws SQLException
  {
    jniPrepare(jhdbc, jhstmt, sql);
    int count = jniNumParams(jhdbc, jhstmt);
    if (count <= 0)
    {
      return null;
    }
    int[] types = new int[count];
    for (int i = 0; i < count; i++)
    {
      types[i] = jniDescribeParam(jhdbc, jhstmt, i + 1);
    }
    return (types);
  }

  /**
   * Clears every parameter (freeStmt option 3).
   */
  public void reset(boolean parmAll) throws SQLException
  {
    freeStmt((short) 3);
  }

  /**
   * The type is a java.sql.Types value.
   */
  public void setNull(int parmParamNumber, short parmSqlType) throws SQLException
  {
    jniSetParam(jhdbc, jhstmt, parmParamNumber, (short) POLJDBCSqlmacros.jSQLType2ODBCSQLType(parmSqlType), 0, null);
  }

  /**
   * A piece of a Unicode stream, sent as latin1 characters.
   */
  public void setRTStreamVal(String parmStringStream) throws SQLException
  {
    byte[] bytes = parmStringStream.getBytes(StandardCharsets.ISO_8859_1);
    jniPutData(jhdbc, jhstmt, bytes, bytes.length);
  }

  /**
   * A piece of an ASCII (0) or binary (2) stream: its first parmStreamLength bytes.
   */
  public void setRTStreamVal(short parmStreamType, byte[] parmStream, int parmStreamLength) throws SQLException
  {
    jniPutData(jhdbc, jhstmt, parmStream, parmStreamLength);
  }

  /**
   * The data type is one of the driver's codes 36865..36879, the SQL type its ODBC SQL type. The
   * value is bound as it is, but a BLOB or CLOB by its locator.
   */
  public void setVal(int parmParamNumber, int parmParamDataType, int parmParamSqlDataType, int scale, Object value) throws SQLException
  {
    Object val = value;
    switch (parmParamDataType)
    {
      case 36865:
      case 36866:
      case 36867:
      case 36868:
      case 36869:
      case 36870:
      case 36871:
      case 36872:
      case 36873:
      case 36874:
      case 36875:
      case 36876:
      case 36877:
        break;

      case 36878:
        val = new Integer(((BLOB) value).getLocator());
        break;

      case 36879:
        val = new Integer(((CLOB) value).getLocator());
        break;

      default:
        POLJDBCErrMsg.throwSQLException(3);
        break;
    }
    jniSetParam(jhdbc, jhstmt, parmParamNumber, (short) parmParamSqlDataType, scale, val);
  }

  private native void jniBindStreamParam(int hdbc, int hstmt, int param, short cType, short sqlType, int length) throws SQLException;
  private native int jniDescribeParam(int hdbc, int hstmt, int param) throws SQLException;
  private native boolean jniExecute(int hdbc, int hstmt) throws SQLException;
  private native int jniNumParams(int hdbc, int hstmt) throws SQLException;
  private native int jniNumResultCols(int hdbc, int hstmt) throws SQLException;
  private native int jniParamData(int hdbc, int hstmt) throws SQLException;
  private native void jniPrepare(int hdbc, int hstmt, String sqlStatement) throws SQLException;
  private native void jniPutData(int hdbc, int hstmt, byte[] data, int length) throws SQLException;
  private native void jniSetParam(int hdbc, int hstmt, int param, short sqlType, int scale, Object value) throws SQLException;
}
