package oracle.lite.poljdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver, registered with DriverManager when the class loads. Its URLs pick the back end:
 * jdbc:polite:<dsn> embedded, jdbc:polite@<host>:<port>:<dsn> type 2 and
 * jdbc:polite4@<host>:<port>:<dsn or KEY=value;...> thin.
 */
public class POLJDBCDriver implements Driver
{
  /**
   * Part of the native library names.
   */
  public static final String version = "40";

  /**
   * The URL prefixes, by kind: 0 embedded, 1 type 2, 2 thin.
   */
  private static final String[] prefixes = {"jdbc:polite:", "jdbc:polite@", "jdbc:polite4@"};

  /**
   * The back-end factory of each kind, built and initialised on first use.
   */
  private LiteJDBCFactory[] factories = new LiteJDBCFactory[3];

  static
  {
    try
    {
      DriverManager.registerDriver(new POLJDBCDriver());
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * The kind of a URL of ours, or -1.
   */
  private static int getKind(String url)
  {
    for (int kind = 0; kind < prefixes.length; kind++)
    {
      if (url.startsWith(prefixes[kind]))
        return kind;
    }
    return -1;
  }

  private synchronized LiteJDBCFactory getFactory(int kind) throws SQLException
  {
    if (factories[kind] == null)
    {
      LiteJDBCFactory factory = (kind == 0) ? new LiteEmbJDBCFactory()
        : (kind == 1) ? new LiteType2JDBCFactory() : new LiteThinJDBCFactory();
      factory.init();
      factories[kind] = factory;
    }
    return factories[kind];
  }

  /**
   * Connects with the connect string made from the URL and the "user" and "password"
   * properties: [SERVERHOSTNAME=h;][SERVERPORTNUMBER=p;]DSN=d;[UID=u;][PWD=w;]. A thin URL may
   * give KEY=value pairs in place of the DSN; they are passed as they are. Returns null for a URL
   * of another driver.
   */
  public Connection connect(String url, Properties info) throws SQLException
  {
    int kind = getKind(url);
    if (kind < 0)
      return null;
    String rest = url.substring(prefixes[kind].length());
    StringBuffer connect = new StringBuffer();
    if (kind > 0)
    {
      int host = rest.indexOf(':');
      int port = rest.indexOf(':', host + 1);
      if (host < 0 || port < 0)
        POLJDBCErrMsg.throwSQLException(1, url);
      if (host > 0)
        connect.append("SERVERHOSTNAME=").append(rest.substring(0, host)).append(';');
      if (port > host + 1)
        connect.append("SERVERPORTNUMBER=").append(rest.substring(host + 1, port)).append(';');
      rest = rest.substring(port + 1);
    }
    if (kind == 2 && rest.indexOf('=') >= 0)
      connect.append(rest).append(rest.endsWith(";") ? "" : ";");
    else
      connect.append("DSN=").append(rest).append(';');
    String user = info.getProperty("user");
    String password = info.getProperty("password");
    if (user != null)
      connect.append("UID=").append(user).append(';');
    if (password != null)
      connect.append("PWD=").append(password).append(';');
    return new OracleConnection(getFactory(kind), connect.toString());
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return getKind(url) >= 0;
  }

  /**
   * The driver reads the user and the password.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    return new DriverPropertyInfo[] {new DriverPropertyInfo("user", info.getProperty("user")),
      new DriverPropertyInfo("password", info.getProperty("password"))};
  }

  public int getMajorVersion()
  {
    return Integer.parseInt(version) / 10;
  }

  public int getMinorVersion()
  {
    return Integer.parseInt(version) % 10;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
