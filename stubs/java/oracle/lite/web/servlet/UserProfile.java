/*
 * Stand-in for the user profile of the product's own web server, which cannot be had: the
 * database account of the signed-in user, through which a page opens its driver connection.
 */
package oracle.lite.web.servlet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class UserProfile
{
  private final String url;
  private final String user;
  private final String password;

  public UserProfile(String url, String user, String password)
  {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public Connection getConnection() throws SQLException
  {
    return DriverManager.getConnection(url, user, password);
  }
}
