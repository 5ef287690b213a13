/*
 * Wraps one native connection handle, kept as an int, and forwards each operation to a private
 * native method that takes that handle as its first argument. The handle comes either from
 * jniAllocConnect or from the caller. connect attaches it, and close disconnects and frees it,
 * with zero marking a handle that has been released. Info and option lookups pick the native
 * getter or setter by the code's value type and box the result. Warnings are kept as one
 * SQLWarning chain that callers append to, read and clear.
 */
package oracle.lite.poljdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

class LiteEmbJDBCConnection implements LiteJDBCConnection
{
  /**
   * Zero means no live handle. A failed connect and close both zero it, and close tests it before
   * calling native code.
   */
  private int jhdbc; // contains pointer to DBC handle.
  /**
   * Head of the warning chain; null when no warnings are held.
   */
  private SQLWarning warning;

  LiteEmbJDBCConnection() throws SQLException
  {
    jhdbc = jniAllocConnect();
  }

  /**
   * Adopts an existing handle instead of allocating one. close still disconnects and frees it, so
   * this object takes over releasing it.
   */
  LiteEmbJDBCConnection(int jhdbc_ptr) throws SQLException
  {
    jhdbc = jhdbc_ptr;
  }

  // LiteJDBCWarning Interface.
  public void appendWarning(SQLWarning warning1) throws SQLException
  {
    // The first warning becomes the head and later ones are linked after the current tail, so
    // arrival order is kept. A warning1 that already has followers brings its whole chain along.
    if(warning == null)
    {
      warning = warning1;
    }
    else
    {
      SQLWarning warningTemp = warning;
      // Walks to the last link, so each append costs one step per warning already held.
      while(warningTemp.getNextWarning() != null)
      {
        warningTemp = warningTemp.getNextWarning();
      }
      warningTemp.setNextWarning(warning1);
    }
  }

  public void clearWarnings() throws SQLException
  {
    warning = null;
  }

  public void close() throws SQLException
  {
    // Disconnect runs before free, and free runs even when disconnect throws. Zeroing the handle
    // makes a second close() do nothing.
    if(jhdbc != 0)
    {
      try
      {
        jniDisconnect(jhdbc);
      }
      finally
      {
        jniFreeConnect(jhdbc);
        jhdbc = 0;
      }
    }
  }

  public void connect(String parmDSN) throws SQLException
  {
    try
    {
      jniDriverConnect(jhdbc, parmDSN);
    }
    catch(SQLException sqlex)
    {
      // On a failed attach the handle is freed and zeroed before the exception is rethrown, so a
      // later close skips the native calls instead of releasing the handle twice.
      jniFreeConnect(jhdbc);
      jhdbc = 0;
      throw sqlex;
    }
  }

  public void endTxn(short parmAction) throws SQLException
  {
    // No range check is done here; the native call interprets parmAction.
    jniTransact(jhdbc, parmAction);
  }

  public void free() throws SQLException
  {
  }

  public int getConnectionHdl()
  {
    return (jhdbc);
  }

  public Object getDBInfo(short parmInfoType) throws SQLException
  {
    Object returnVal = null;
    // The code's value type picks the native getter. The first group is boxed as Integer, the
    // second as Short and the third as Boolean, and the fourth returns the native String as is.
    switch (parmInfoType )
    {
      case 0:
      case 1:
      case 26:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 80:
      case 86:
      case 91:
      case 92:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 102:
      case 104:
      case 105:
      case 106:
      case 107:
      case 112:
        returnVal = new Integer(jniGetInfoInt(jhdbc, parmInfoType));
        break;

      case 15:
      case 22:
      case 23:
      case 46:
      case 74:
      case 75:
      case 84:
      case 85:
      case 88:
      case 93:
      case 114:
        returnVal = new Short(jniGetInfoShort(jhdbc, parmInfoType));
        break;

      case 19:
      case 20:
      case 21:
      case 25:
      case 36:
      case 37:
      case 73:
      case 87:
      case 90:
      case 103:
      case 113:
        returnVal = new Boolean(jniGetInfoBool(jhdbc, parmInfoType));
        break;

      case 14:
      case 16:
      case 17:
      case 18:
      case 29:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 47:
      case 89:
      case 94:
        returnVal = jniGetInfoStr(jhdbc, parmInfoType);
        break;

      default:
        // Codes not listed above are reported through POLJDBCErrMsg with code 3, the same path
        // that getOption and setOption use.
        POLJDBCErrMsg.throwSQLException(3);
        break;
    }
    return (returnVal);
  }

  public Object getOption(short parmOptionType) throws SQLException
  {
    Object returnVal = null;
    // Codes 101 and 102 are read as booleans, 108 as an int and 109 as a string; setOption accepts
    // the same four codes.
    switch (parmOptionType)
    {
      case 101:
      case 102:
        returnVal = new Boolean(jniGetConnectOptionBool(jhdbc, parmOptionType));
        break;

      case 108:
        returnVal = new Integer(jniGetConnectOptionInt(jhdbc, parmOptionType));
        break;

      case 109:
        returnVal = jniGetConnectOptionStr(jhdbc, parmOptionType);
        break;

      default:
        POLJDBCErrMsg.throwSQLException(3);
        break;
    }
    return (returnVal);
  }

  public String nativeSql(String parmSQLStatement) throws SQLException
  {
    return (jniNativeSql(jhdbc, parmSQLStatement));
  }

  public void setOption(short parmOptionType, Object parmOptionVal) throws SQLException
  {
    switch (parmOptionType)
    {
      case 101:
      case 102:
        // parmOptionVal must be the wrapper that matches the code. A null or another wrapper type
        // fails with NullPointerException or ClassCastException before any native call.
        jniSetConnectOptionBool(jhdbc, parmOptionType,((Boolean) parmOptionVal).booleanValue());
        break;

      case 108:
        jniSetConnectOptionInt(jhdbc, parmOptionType, ((Integer) parmOptionVal).intValue());
        break;

      case 109:
        jniSetConnectOptionStr(jhdbc, parmOptionType,(String) parmOptionVal);
        break;
 
      default:
        POLJDBCErrMsg.throwSQLException(3);
        break;
    }
  }

  private native int jniAllocConnect() throws SQLException;
  private native void jniDisconnect(int hdbc) throws SQLException;
  private native void jniDriverConnect(int hdbc,String DSN) throws SQLException;
  private native void jniFreeConnect(int hdbc) throws SQLException;
  private native boolean jniGetConnectOptionBool(int hdbc,short option) throws SQLException;
  private native int jniGetConnectOptionInt(int hdbc,short option) throws SQLException;
  private native String jniGetConnectOptionStr(int hdbc,short option) throws SQLException;
  private native boolean jniGetInfoBool(int hdbc,short info) throws SQLException;
  private native int jniGetInfoInt(int hdbc,short info) throws SQLException;
  private native short jniGetInfoShort(int hdbc,short info) throws SQLException;
  private native String jniGetInfoStr(int hdbc,short info) throws SQLException;
  private native String jniNativeSql(int hdbc,String SQLStatement) throws SQLException;
  private native void jniSetConnectOptionBool(int hdbc,short option,boolean optionVal) throws SQLException;
  private native void jniSetConnectOptionInt(int hdbc,short option,int optionVal) throws SQLException;
  private native void jniSetConnectOptionStr(int hdbc,short option,String optionVal) throws SQLException;
  private native void jniTransact(int hdbc,short action) throws SQLException;

  public String getURL() throws SQLException
  {
    // Prefixes the string that info code 16 returns, a code in getDBInfo's string group. If the
    // native call gives X, the URL is jdbc:polite:X.
    StringBuffer sb = new StringBuffer("jdbc:polite:");
    sb.append((String) getDBInfo((short) 16));
    return (sb.toString());
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return (warning);
  }
}
