package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * OracleStatement class extends the POLJDBCStatement class to provide 
 * implementation specific methods.
 */
public class OracleStatement extends POLJDBCStatement
{
    /**
     * Defaults to 1. OracleConnection.createStatement passes its default prefetch through the
     * two-argument constructor.
     */
    private int rowPrefetch = 1;
    private int autoRollback = 0;

    OracleStatement(OracleConnection conn, LiteJDBCStmt liteStmt) throws SQLException
    {
      super(conn,liteStmt);
    }

    OracleStatement(OracleConnection conn) throws SQLException
    {
      super(conn);
    }

    /**
     * The value is stored without the positivity check that setRowPrefetch applies.
     */
    OracleStatement(OracleConnection conn, int rowPrefetch) throws SQLException
    {
      super(conn);
      this.rowPrefetch = rowPrefetch;
    }

   /**
    * cancel is not presently supported
    */
     public void cancel() throws SQLException
     {
       unimp();
     }

    /**
     *  clearDefines is not presently supported
     */
     public synchronized void clearDefines() throws SQLException
     {
              unimp();
     }

    /**
     *  defineColumnType is not presently supported
     */
    public synchronized void defineColumnType(int dataType,int columnPos) throws SQLException
      {
              unimp();
      }

    /**
     *  defineColumnType is not presently supported
     */
    public synchronized void defineColumnType(int dataType,int columnPos,int dataTypeLength ) throws SQLException
      {
              unimp();
      }

   /**
    *  getAutoRollback method returns the autoRollback value
    */
    public synchronized int getAutoRollback()
    {
      return autoRollback;
    }
    
     /**
      *  returns the row prefetch value
      */
    public int getRowPrefetch()
    {
       return rowPrefetch;
    }

    /**
     *  sendBatch always returns 0.
     */
      public synchronized int sendBatch() throws SQLException
      {
             return 0;
      }

    /**
     *  setAutoRollback sets the autoRollback value
     */
    public synchronized void setAutoRollback(int val) throws SQLException
    {
      // Any int is accepted. The value is only stored and returned here.
      autoRollback = val;
    }

     /**
      *  setRowPrefetch sets the row prefetch value
      */
    public synchronized void setRowPrefetch(int val) throws SQLException
    {
      // Zero or negative throws IllegalArgumentException. OracleConnection.setDefaultRowPrefetch
      // calls this for every open statement.
      if(val <= 0)
      {
        throw new IllegalArgumentException("invalid values");
      }
      rowPrefetch = val;
    }
}
