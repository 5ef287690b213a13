/*
 * Reads the rows and column values of a statement's result through native calls on the connection
 * and statement handles it copies from its LiteEmbStatement when built. Callers fetch a row, then
 * ask for each column with getVal. The SQL type they pass picks the native getter and the boxing,
 * and BLOB and CLOB columns come back as LiteEmbLob objects bound to the same connection. Column
 * metadata and the column count come through the same handles. Closing asks the statement to run
 * freeStmt with option 0 instead of releasing a handle of its own.
 */
package oracle.lite.poljdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * This is embedded mode implementation of LiteJDBCResultSet.
 * This class provides the methods for fetching the data from the 
 * underlying database.
 *
 */
class LiteEmbResultSet implements LiteJDBCResultSet
{
  /**
   * Parent statement. close calls back into it, and the handles below are copied from it.
   */
  private LiteEmbStatement stmt;
  private LiteEmbJDBCConnection conn;
  private int jhdbc;
  /**
   * Copied once in the constructor, so a later change to the statement's handle, such as freeStmt
   * with option 1 zeroing it, is not seen here.
   */
  private int jhstmt;
  private SQLWarning warning;

  LiteEmbResultSet(LiteEmbStatement statement) throws SQLException
  {
    stmt = statement;
    jhdbc = stmt.getConnectionHdl();
    jhstmt = stmt.getStatementHdl();
    conn = stmt.getConnection();
  }
  
  // LiteJDBCWarning Interface.
  public void appendWarning(SQLWarning warning1) throws SQLException
  {
    // Same tail-append as the connection's chain: the first warning becomes the head and later
    // ones follow in arrival order.
    if(warning == null)
    {
      warning = warning1;
    }
    else
    {
      SQLWarning warning2 = warning;
      while(warning2.getNextWarning() != null)
      {
        warning2 = warning2.getNextWarning();
      }
      warning2.setNextWarning(warning1);
    }
  }
  
  public void clearWarnings() throws SQLException
  {
    warning = null;
  }
  
  public void close() throws SQLException
  {
    // Option 0 leaves the statement's jhstmt set, because only option 1 zeroes it. A zero jhstmt
    // here skips the call altogether.
    if(jhstmt != 0 && !stmt.isClosed())
    {
      stmt.freeStmt((short) 0);
    }
  }

  /**
   * Fetches the data associated with this ResultSet.
   * @return The result of fetch is returned to the user.
   */
  public boolean fetch() throws SQLException
  {
     return (jniFetch(jhdbc, jhstmt));
  }

  public Object getColAttribute(short parmfieldIdentifier, int parmcolumn) throws SQLException
  {
    Object returnObj = null;
    // Identifiers in the first group return the native string, those in the second a boxed
    // Integer, and those in the third a Boolean made from a native int.
    switch (parmfieldIdentifier)
    {
      case 1:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
        returnObj = jniColAttributesStr(jhdbc, jhstmt, parmfieldIdentifier, parmcolumn);
        break;

      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 13:
        returnObj = new Integer(jniColAttributesInt(jhdbc, jhstmt, parmfieldIdentifier, parmcolumn));
        break;


      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
        int intval = jniColAttributesInt(jhdbc, jhstmt, parmfieldIdentifier, parmcolumn);
        // Only exactly 1 maps to TRUE; 0, negative or any other value gives FALSE.
        if (intval == 1)
        {
          returnObj = Boolean.TRUE;
        }
        else
        {
          returnObj = Boolean.FALSE;
        }
        break;

      default:
        POLJDBCErrMsg.throwSQLException(3);
        break;

    }
    return (returnObj);
  }

  public int getColumnCount() throws SQLException
  {
    return( jniNumResultCols(jhdbc, jhstmt));
  }

  public int getConnectionHdl()
  {
    return (jhdbc);
  }

  public int getStatementHdl()
  {
    return (jhstmt);
  }

  /**
   * Gets the column value given the index and sql type.
   * @param column The column value of type 'int' is specified.
   * @param sqlType The sqlType of type 'int' is specified.
   * @param scale Scale of type 'int' is specified. It is needed
   * for maintaining precision.
   * @return Returns the Object corresponding to the value fetched.
   */
  public Object getVal(int column, int sqlType, int scale) throws SQLException
  {
    Object returnObject = null;
    BigDecimal bdecimal = null;
    String str = null;
    // Each case pairs a java.sql.Types constant with a driver-specific code that is read the same
    // way; any other type goes to the error path.
    switch (sqlType)
    {
      case Types.BIT:
      case 36866:
        returnObject = new Boolean(jniGetDataBool(jhdbc, jhstmt, column));
        break;
        
      case Types.BIGINT:
      case 36870:
        try
        {
          // The native layer returns BIGINT as text. A value beyond the long range, such as
          // 9223372036854775808, makes parseLong throw, and that is reported with code 5 and the
          // parser's message.
          str = jniGetDataLong(jhdbc, jhstmt, column);
          returnObject = new Long(Long.parseLong(str));
        }
        catch (NumberFormatException exx)
        {
          POLJDBCErrMsg.throwSQLException(5, exx.getMessage());
        }
        break;

      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case 36874:
        returnObject = jniGetDataBinary(jhdbc, jhstmt, column);
        break;

      case Types.TINYINT:
      case 36867:
        returnObject = new Byte(jniGetDataByte(jhdbc, jhstmt, column));
        break;

      case Types.SMALLINT:
      case 36868:
        returnObject = new Short(jniGetDataShort(jhdbc, jhstmt, column));
        break;

      case Types.INTEGER:
      case 36869:
        returnObject = new Integer(jniGetDataInt(jhdbc, jhstmt, column));
        break;

      case Types.FLOAT:
      case 36871:
        returnObject = new Float(jniGetDataFloat(jhdbc, jhstmt, column));
        break;

      case Types.DOUBLE:
      // REAL is read as a double here, while FLOAT is read as a float.
      case Types.REAL:
      case 36872:
        returnObject = new Double(jniGetDataDouble(jhdbc, jhstmt, column));
        break;

      case Types.DECIMAL:
      case Types.NUMERIC:
      case 36873:
        // The value arrives as text and BigDecimal parses it, keeping every digit of the string.
        str = jniGetDataNumeric(jhdbc, jhstmt, column);
        try
        {
          // It will look for either E or e symbols in floating points.
          if (str.indexOf('E') >= 0 || str.indexOf('e') >= 0)
          {
            // Exponent notation is parsed exactly as well. For example, "1.005E0" with scale 2
            // rounds to 1.01.
            bdecimal = new BigDecimal(str);
          }
          else
          {
            bdecimal = new BigDecimal(str);
          }
        }
        catch (NumberFormatException exx)
        {
          POLJDBCErrMsg.throwSQLException(5, exx.getMessage());
          // Returning here means a parse failure never reaches setScale with a null bdecimal.
          return null;
        }
        // Rounds the value per the declared scale.
        // Rounds to nearest digit, if equidistant rounds up that digit.
        returnObject = bdecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        break;

      case Types.CHAR:
      case Types.VARCHAR: 
      case Types.LONGVARCHAR:
      case 36865:
        returnObject = jniGetDataString(jhdbc, jhstmt, column);
        break;

      case Types.DATE: 
      case 36875:
        returnObject = jniGetDataDate(jhdbc, jhstmt, column);
        break;

      case Types.TIME:
      case 36876:
        returnObject = jniGetDataTime(jhdbc, jhstmt, column);
        break;

      case Types.TIMESTAMP: 
      case 36877:
        returnObject = jniGetDataTimestamp(jhdbc, jhstmt, column);
        break;

      case Types.BLOB:
      case 36878:
        // The column yields an int locator rather than the data, and LiteEmbLob wraps it together
        // with the connection.
        int locator = jniGetDataBlob(jhdbc, jhstmt, column);
        returnObject = new LiteEmbLob(conn, locator);
        break;

      case Types.CLOB:
      case 36879:
        // Reuses the locator variable declared in the BLOB case, which Java allows because all
        // cases share one block scope.
        locator = jniGetDataClob(jhdbc, jhstmt, column);
        returnObject = new LiteEmbLob(conn, locator);
        break;

      default:
        POLJDBCErrMsg.throwSQLException(3);
        break;
    }
    return (returnObject);
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return (warning);
  }
  /*
   *From here on only native method declarations.
   */
  private native int jniColAttributesInt(int hdbc,int hstmt,short fieldIdentifier,int column) throws SQLException;
  private native String jniColAttributesStr(int hdbc,int hstmt,short fieldIdentifier,int column) throws SQLException;
  private native boolean jniFetch(int hdbc,int hstmt) throws SQLException;
  private native byte[] jniGetDataBinary(int hdbc, int hstmt, int colno) throws SQLException;
  private native int     jniGetDataBlob(int hdbc, int hstmt, int colno) throws SQLException;
  private native boolean jniGetDataBool(int hdbc, int hstmt, int colno) throws SQLException;
  private native byte    jniGetDataByte(int hdbc, int hstmt, int colno) throws SQLException;
  private native int     jniGetDataClob(int hdbc, int hstmt, int colno) throws SQLException;
  private native Date    jniGetDataDate(int hdbc, int hstmt, int colno) throws SQLException;
  private native double  jniGetDataDouble(int hdbc, int hstmt, int colno) throws SQLException;
  private native float   jniGetDataFloat(int hdbc, int hstmt, int colno) throws SQLException;
  private native int     jniGetDataInt(int hdbc, int hstmt, int colno) throws SQLException;
  private native String  jniGetDataLong(int hdbc, int hstmt, int colno) throws SQLException;
  private native String  jniGetDataNumeric(int hdbc, int hstmt, int colno) throws SQLException;
  private native short   jniGetDataShort(int hdbc, int hstmt, int colno) throws SQLException;
  private native String  jniGetDataString(int hdbc, int hstmt, int colno) throws SQLException;
  private native Time    jniGetDataTime(int hdbc, int hstmt, int colno) throws SQLException;
  private native Timestamp jniGetDataTimestamp(int hdbc, int hstmt, int colno) throws SQLException;
  private native int     jniNumResultCols(int hdbc,int hstmt) throws SQLException;
  /**
   * These are package-private, unlike the natives above, so other classes in this package can call
   * them.
   */
  native byte[] jniGetPartialAscii(int hdbc, int hStmt, int colno, int returnSize) throws SQLException;
  native byte[] jniGetPartialBinary(int hdbc, int hStmt, int colno, int returnSize) throws SQLException;
  native String jniGetPartialUnicode(int hdbc, int hStmt, int colno, int returnSize) throws SQLException;
  native int jniGetStreamLength(int hdbc, int hstmt, int colno, boolean binary) throws SQLException;
}
