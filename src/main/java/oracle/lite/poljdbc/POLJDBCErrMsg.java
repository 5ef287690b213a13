package oracle.lite.poljdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The driver's own errors, by code: 1 invalid argument, 3 general error, 5 conversion error,
 * 10 not implemented. A text passed with the code is added to the code's message.
 */
class POLJDBCErrMsg
{
  private static String getMessage(int code, String text)
  {
    String msg;
    switch (code)
    {
      case 1:
        msg = "Invalid argument";
        break;
      case 3:
        msg = "General error";
        break;
      case 5:
        msg = "Conversion error";
        break;
      case 10:
        msg = "Not implemented";
        break;
      default:
        msg = "Error " + code;
    }
    return (text == null) ? msg : msg + ": " + text;
  }

  /**
   * The SQL state is ODBC 2's for the code: S1009, S1000, 07006 or S1C00.
   */
  private static String getSQLState(int code)
  {
    switch (code)
    {
      case 1:
        return "S1009";
      case 5:
        return "07006";
      case 10:
        return "S1C00";
      default:
        return "S1000";
    }
  }

  static void throwSQLException(int code) throws SQLException
  {
    throwSQLException(code, null);
  }

  static void throwSQLException(int code, String text) throws SQLException
  {
    throw new SQLException(getMessage(code, text), getSQLState(code), code);
  }

  static void throwIOException(int code, String text) throws IOException
  {
    throw new IOException(getMessage(code, text));
  }
}
