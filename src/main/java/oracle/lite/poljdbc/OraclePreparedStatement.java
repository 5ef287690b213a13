package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * OraclePreparedStatement class extends the POLJDBCPreparedStatement class
 * to provide the implementation specific properties.
 */
public class OraclePreparedStatement extends POLJDBCPreparedStatement
{
  private int  executeBatch = 1;

  OraclePreparedStatement(OracleConnection conn, LiteJDBCStmt prepStmt) throws SQLException
  {
    super(conn,prepStmt);
  }

  OraclePreparedStatement(OracleConnection conn, String sql) throws SQLException
  {
    super (conn, sql);
  }

   /**
    *  getExecuteBatch returns the number of calls to be batched
    */
  public int getExecuteBatch()
  {
    return executeBatch;
  }

  
  /**
   * Returns 0 and sends nothing.
   */
  public synchronized int sendBatch() throws SQLException
  {
    return 0;
  }

   /**
    * Sets the executeBatch value
    */
  public synchronized void setExecuteBatch(int n) throws SQLException
  {
    // Any positive count is accepted, unlike OracleCallableStatement, which allows only 1. Zero or
    // less throws IllegalArgumentException.
    if(n <= 0)
    {
      throw new IllegalArgumentException("invalid values");
    }
    executeBatch = n;
  }
}
