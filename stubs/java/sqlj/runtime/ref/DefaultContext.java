// Stand-in for the SQLJ runtime's default connection context, which no registry serves: only what
// SQLJThreadConnection sets and what a caller needs to reach the thread's connection
// (DefaultContext.getDefaultContext().getConnection()).
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

public class DefaultContext
{
  private static DefaultContext defaultContext;
  private Connection connection;

  public DefaultContext(Connection connection) throws SQLException
  {
    this.connection = connection;
  }

  public static void setDefaultContext(DefaultContext context)
  {
    defaultContext = context;
  }

  public static DefaultContext getDefaultContext()
  {
    return defaultContext;
  }

  public Connection getConnection()
  {
    return connection;
  }
}
