/*
 * Forwards java.sql.Connection calls to a LiteJDBCConnection (impConn), mostly by reading or
 * writing numbered backend options or ending transactions with a numeric code. One constructor
 * asks a factory to connect to a URL. The other wraps an existing native handle for use inside a
 * Java stored procedure, where inJsp blocks commit and rollback and keeps close from
 * disconnecting. Statements collected through addUnclosedStmt are closed before the backend on
 * close. Features outside this set route through unimp.
 */
package oracle.lite.poljdbc;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

import oracle.lite.jac.POLConnection;

/*
 *   This class delegates the Connection interface to 
 *   another instance (impConn) which implements the
 *   a real on-going JDBC connection to a database.
 */
public class POLJDBCConnection implements java.sql.Connection
{
  /**
   * Refers to this object while open and is set to null by close; isClosed tests it, and the
   * statement factories pass it, cast to OracleConnection, into each new statement.
   */
  POLJDBCConnection self;
  private OracleDatabaseMetaData metaData;
  /**
   * Set only by the handle-based constructor, because that handle belongs to the stored
   * procedure's caller rather than to this object.
   */
  private boolean inJsp = false;

  /**
   * Contains all unclosed statements.
   */
  Vector unclosedStmts = new Vector();

  /**
   * Every delegated call goes through this backend connection; close clears it along with the
   * factory.
   */
  LiteJDBCConnection impConn=null;
  LiteJDBCFactory impFactory = null;
  private static final String jspMessage = 
    "Can not end a transaction inside a Java stored procedure";

  /**
   * Constructor meant to be used inside Java stored procedures.
   */
  POLJDBCConnection (int conHandle) throws SQLException
  {
    try 
    {
      // Resolves the embedded factory and connection classes by name when this constructor runs;
      // the connection class must declare a constructor taking a single int handle.
      impFactory = (LiteJDBCFactory) Class.forName("oracle.lite.poljdbc.LiteEmbJDBCFactory").newInstance();
      Constructor constructor =
	Class.forName("oracle.lite.poljdbc.LiteEmbJDBCConnection").getDeclaredConstructor(new Class[] {int.class});
      impConn = (LiteJDBCConnection) constructor.newInstance(new Integer[] { new Integer( conHandle) });
    }
    catch (Exception e) 
    {
      // Any failure while loading or constructing, including one thrown inside the wrapped
      // constructor, is reported as driver error 3.
      POLJDBCErrMsg.throwSQLException(3);
    }

    inJsp = true;
    self = this;
    // The cast requires the runtime object to be an OracleConnection; on a plain POLJDBCConnection
    // it throws ClassCastException.
    metaData = new OracleDatabaseMetaData((OracleConnection)this);
  }
  
   POLJDBCConnection (LiteJDBCFactory impFactory, String url)
                                                throws SQLException
  {
    this.impFactory = impFactory;
    // Connecting is left to the factory, so a failure propagates before self and metaData are
    // assigned.
    impConn = impFactory.createConnection(url);

    self = this;
    metaData = new OracleDatabaseMetaData((OracleConnection)this);
   
  }
  
  /**
   * Adds an unclosed statement to Vector unclosedStmts
   */
   void addUnclosedStmt(POLJDBCStatement stmt)
   {
     unclosedStmts.addElement(stmt);
   }

   public synchronized void clearWarnings() throws SQLException
   {
     impConn.clearWarnings();
   }

   public synchronized void close() throws SQLException
   {
     // Statements are closed and the backend disconnected only while self is set, so a second
     // close, such as the one from finalize, only clears fields again.
     if(self != null)
     {
       closeUnclosedStmts();
       if(!inJsp) 
       {
	 impConn.close();  //Disconnect from the database
       }
     }
     self = null;
     // Drops the metadata object's reference to this connection.
     metaData.polconn = null;
     impConn = null;
     impFactory = null;
   }

   /**
    * Closes all unclosed statements.
    */
    void closeUnclosedStmts()
    {
      // Holding the vector's lock keeps statements from being added mid-loop; each close failure
      // is swallowed so the remaining statements still close, then the vector is emptied.
      synchronized(unclosedStmts) 
      {
	for (int i=0; i<unclosedStmts.size(); i++)
	  try
	  {
	    ((POLJDBCStatement)(unclosedStmts.elementAt(i))).close();
	  }
	  catch (SQLException ex){}
	unclosedStmts.removeAllElements();
      }
    }

  /**
   * Transaction code 0 here and 1 in rollback are passed to the backend's endTxn; both methods
   * refuse inside a stored procedure.
   */
  public void commit() throws SQLException
  {
    if(inJsp)
      throw new SQLException(jspMessage);
    
    impConn.endTxn((short) 0);
  }

   public Statement createStatement () throws SQLException
  {
    return new OracleStatement((OracleConnection)self);
  }

  /**
   * Only the no-argument statement factories are supported; variants taking type, concurrency or
   * holdability go to unimp.
   */
  public Statement createStatement (int type, int concurency)
  throws SQLException
  {
    unimp();
    return null;
  }

   /**
    * Closes the connection's statements and backend when the object is collected, if close was not
    * called earlier.
    */
   protected void finalize()    throws Throwable
  {
    close();
  }

   /**
    * The backend returns option 102 as a Boolean, the same type setAutoCommit stores under that
    * code.
    */
   public boolean getAutoCommit() throws SQLException
  {
    return ((Boolean)impConn.getOption((short) 102)).booleanValue();
  }

   public String getCatalog() throws SQLException
  {
    return (String)impConn.getOption((short) 109);
  }

  int getConnectionHdl() throws SQLException
  {
    return impConn.getConnectionHdl();
  }

  /**
   * Uses the backend's handle, so it must be called while the connection is open, since close sets
   * self to null.
   */
  public POLConnection getJACConnection() throws SQLException
  {
    return jniJACConnection(self.impConn.getConnectionHdl());
  }

  static native POLConnection jniJACConnection (int connectHandle)
                                               throws SQLException;

 /**
  * Returns the single metadata object built in the constructor rather than a new one per call.
  */
 public synchronized DatabaseMetaData getMetaData() throws SQLException
  {
    return metaData;
  }

   /**
    * Option 108 is read back as an Integer, matching what setTransactionIsolation stores.
    */
   public int getTransactionIsolation() throws SQLException
  {
    return ((Integer)impConn.getOption((short) 108)).intValue();
  }

   public Map getTypeMap () throws SQLException
  {
    unimp();
    return null;
  }

   public SQLWarning getWarnings() throws SQLException
  {
    return impConn.getWarnings();
  }

   public boolean isClosed() throws SQLException
  {
    return self==null;
  }

   public boolean isReadOnly() throws SQLException
  {
    return ((Boolean)impConn.getOption((short) 101)).booleanValue();
  }

  public String nativeSQL(String sql) throws SQLException
  {
    return impConn.nativeSql(sql);
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    return new OracleCallableStatement((OracleConnection)self, sql);
  }

  public CallableStatement prepareCall(String sql, 
                                       int type, int cuncurrency) 
  throws SQLException
  {
   unimp();
   return null;
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return new OraclePreparedStatement((OracleConnection)self, sql);
  }

  public PreparedStatement prepareStatement(String sql, int type, int cuncurrency)
  throws SQLException
  {
           unimp();
           return null;
  }

  public void rollback() throws SQLException
  {

    if(inJsp)
      throw new SQLException(jspMessage);
    
    impConn.endTxn((short) 1);
  }
  
   /**
    * Each setter writes the same option code its getter reads, boxing the value into the type that
    * getter casts it back to.
    */
   public void setAutoCommit(boolean autoCommit) throws SQLException
   {
     impConn.setOption((short) 102, new Boolean(autoCommit));
   }

    public void setCatalog(String catalog) throws SQLException
    {
      impConn.setOption((short) 109, catalog);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
      impConn.setOption((short) 101, new 
                           Boolean(readOnly));
    }

    public void setTransactionIsolation(int isolationLevel) throws SQLException
    {
      impConn.setOption((short) 108, new Integer(isolationLevel));
    }

    public void setTypeMap (Map map) throws SQLException
    {
      unimp();
    }

  public void abort(Executor executor) throws SQLException
  {
    unimp();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * The backend factory creates the large object against this connection's backend, and the result
   * is wrapped in the driver's BLOB type; createClob does the same for CLOB.
   */
  public Blob createBlob() throws SQLException
  {
    return new BLOB(impFactory.createBlob(impConn));
  }

  public Clob createClob() throws SQLException
  {
    return new CLOB(impFactory.createClob(impConn));
  }

  public NClob createNClob() throws SQLException
  {
    unimp();
    return null;
  }

  public SQLXML createSQLXML() throws SQLException
  {
    unimp();
    return null;
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    unimp();
    return null;
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    unimp();
    return null;
  }

  public Properties getClientInfo() throws SQLException
  {
    unimp();
    return null;
  }

  public String getClientInfo(String name) throws SQLException
  {
    unimp();
    return null;
  }

  public int getHoldability() throws SQLException
  {
    unimp();
    return 0;
  }

  public int getNetworkTimeout() throws SQLException
  {
    unimp();
    return 0;
  }

  public String getSchema() throws SQLException
  {
    unimp();
    return null;
  }

  public boolean isValid(int timeout) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    unimp();
    return false;
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    unimp();
    return null;
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    unimp();
    return null;
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    unimp();
    return null;
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    unimp();
    return null;
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    unimp();
    return null;
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    unimp();
  }

  public void rollback(Savepoint savepoint) throws SQLException
  {
    unimp();
  }

  /**
   * Throws directly instead of calling unimp, because this signature only allows
   * SQLClientInfoException; it carries SQLState S1C00 and vendor code 10.
   */
  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    throw new SQLClientInfoException("Not implemented", "S1C00", 10, null);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    throw new SQLClientInfoException("Not implemented", "S1C00", 10, null);
  }

  public void setHoldability(int holdability) throws SQLException
  {
    unimp();
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {
    unimp();
  }

  public Savepoint setSavepoint() throws SQLException
  {
    unimp();
    return null;
  }

  public Savepoint setSavepoint(String name) throws SQLException
  {
    unimp();
    return null;
  }

  public void setSchema(String schema) throws SQLException
  {
    unimp();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    unimp();
    return null;
  }

    /**
     * Shared by each unsupported method here and by subclasses; it hands error 10 to
     * POLJDBCErrMsg, and the null, false or 0 values callers return after it apply only if that
     * call returns.
     */
    static void unimp() throws SQLException
    {
      POLJDBCErrMsg.throwSQLException(10);
    }

}
