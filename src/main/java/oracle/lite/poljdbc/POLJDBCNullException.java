package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * Thrown by a back end when the value asked for is SQL NULL.
 */
public class POLJDBCNullException extends SQLException
{
  public POLJDBCNullException()
  {
    super();
  }

  public POLJDBCNullException(String reason)
  {
    super(reason);
  }
}
