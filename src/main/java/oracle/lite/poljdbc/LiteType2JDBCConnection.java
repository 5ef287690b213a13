package oracle.lite.poljdbc;

import java.sql.SQLException;

class LiteType2JDBCConnection extends LiteEmbJDBCConnection
{
  LiteType2JDBCConnection() throws SQLException
  {
    super();
  }
  
  LiteType2JDBCConnection(int connHdl) throws SQLException
  {
    super(connHdl);
  }

  /**
   * Get the URL for this connection.
   * Concatenating jdbc:polite@:: with database info entry 16 of this
   * connection returns the URL for this connection.
   */
  public String getURL() throws SQLException
  {
     // The URL is "jdbc:polite@::" followed by database info entry 16. An entry that is not a
     // String throws ClassCastException.
     return "jdbc:polite@::"+(String)getDBInfo((short) 16);
  }
}
