package oracle.lite.poljdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The warning chain that every back-end connection, statement and result set keeps.
 */
public interface LiteJDBCWarning
{
  void appendWarning(SQLWarning warning) throws SQLException;

  void clearWarnings() throws SQLException;

  SQLWarning getWarnings() throws SQLException;
}
