package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 *  OracleCallableStatement class extends the POLJDBCCallableStatement class
 *  to provide implementation specific methods.
 */
public class OracleCallableStatement extends POLJDBCCallableStatement
{
  private int executeBatch = 1;

  OracleCallableStatement(OracleConnection conn, String sql)throws SQLException
  {
    super(conn,sql);
  }

   /**
    *  Sets execution batch value.
    *  Defaults to 1. The only valid value is 1.
    */
  public synchronized void setExecuteBatch(int val)
  {
    // Only 1 is accepted. Any other value throws IllegalArgumentException and leaves executeBatch
    // unchanged.
    if(val != 1)
    {  
      throw new IllegalArgumentException("invalid values");
    }
    executeBatch = val;
  }

}
