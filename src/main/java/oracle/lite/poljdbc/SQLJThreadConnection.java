/*
 * Presents one shared java.sql.Connection whose every method forwards to a connection stored per
 * thread, so SQLJ code using the default context runs against whatever connection the current
 * thread has set. The static instance thr is created first; the static block then wraps it in a
 * DefaultContext and registers that as the SQLJ default, discarding any exception. Threads call
 * setContext before using the default context. Because the storage is an InheritableThreadLocal,
 * threads started afterwards begin with their parent's connection. No method keeps state of its
 * own beyond that thread-local value.
 */
package oracle.lite.poljdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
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

import sqlj.runtime.ref.DefaultContext;

////////////////////////////////////////////////////////////////
//                       Class Header                         //
////////////////////////////////////////////////////////////////
public class SQLJThreadConnection implements Connection {

  /**
   * Declared before the static block, so it is already assigned when the block wraps it. Static
   * initializers run in textual order, so placing it below the block would hand DefaultContext a
   * null.
   */
  static SQLJThreadConnection thr = new SQLJThreadConnection();

  /**
   * Each instance gets its own thread-local, but setContext always writes to thr's, so only the
   * shared instance sees values set that way.
   */
  InheritableThreadLocal local = new InheritableThreadLocal();

  /**
   * When the thread has no connection, this prints a diagnostic to standard error and returns
   * null. Every forwarding method below then fails with a NullPointerException on that thread.
   */
  public Connection getContext(){
    Connection context = (Connection) local.get();

    if(context == null)
    {
      System.err.println("SQLJThread...getContext() "+context);
    }

    return context;
  }

  /**
   * Binds the connection for the calling thread only, and null clears it. Child threads copy the
   * value only when they are created, not when it changes later.
   */
  static public void setContext(Connection context){
    thr.local.set(context);
  }

  static {
    try
    {
      // Any exception is discarded, so a failed registration leaves no default context and goes
      // unnoticed when the class loads.
      DefaultContext.setDefaultContext(new DefaultContext(thr));
    }
    catch (Exception e)
    {
    }
  }

  public void setReadOnly(boolean b) throws SQLException
  {
    getContext().setReadOnly(b);
  }

  public void close() throws SQLException
  {
    // Closes the current thread's connection, not this shared wrapper. The thread-local keeps the
    // closed connection until setContext replaces it.
    getContext().close();
  }

  public boolean isReadOnly() throws SQLException
  {
    return getContext().isReadOnly();
  }

  public java.sql.Statement createStatement() throws SQLException
  {
    return getContext().createStatement();
  }

  public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return getContext().createStatement(resultSetType, resultSetConcurrency);
  }

  public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException{
    return getContext().prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  /**
   * Statements are created on the thread's connection at call time and stay tied to that
   * connection even if setContext later changes the thread's value.
   */
  public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException{
    return getContext().prepareStatement(sql);
  }

  public java.sql.CallableStatement prepareCall(String sql) throws SQLException{
    return getContext().prepareCall(sql);
  }

  public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException{
    return getContext().prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  public String nativeSQL(String sql) throws SQLException{
    return getContext().nativeSQL(sql);
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException{
    // Auto-commit, commit and rollback act on the calling thread's connection, so threads share
    // transactions only when they have set the same connection.
    getContext().setAutoCommit(autoCommit);
  }

  public boolean getAutoCommit() throws SQLException{
    return getContext().getAutoCommit();
  }

  public void commit() throws SQLException{
    getContext().commit();
  }

  public void rollback() throws SQLException{
    getContext().rollback();
  }

  public boolean isClosed() throws SQLException{
    return getContext().isClosed();
  }

  public DatabaseMetaData getMetaData() throws SQLException{
    return getContext().getMetaData();
  }

  public void setCatalog(String catalog) throws SQLException{
    getContext().setCatalog(catalog);
  }

  public String getCatalog() throws SQLException{
    return getContext().getCatalog();
  }

  public void setTransactionIsolation(int level) throws SQLException{
    getContext().setTransactionIsolation(level);
  }

  public int getTransactionIsolation() throws SQLException{
    return getContext().getTransactionIsolation();
  }

  public SQLWarning getWarnings() throws SQLException{
    return getContext().getWarnings();
  }

  public void clearWarnings() throws SQLException{
    getContext().clearWarnings();
  }

  public Map getTypeMap() throws SQLException{
    return getContext().getTypeMap();
  }

  public void setTypeMap(Map map) throws SQLException{
    getContext().setTypeMap(map);
  }

  public void abort(Executor executor) throws SQLException
  {
    // Aborts only the connection bound to the calling thread. Other threads' connections are
    // untouched.
    getContext().abort(executor);
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    return getContext().createArrayOf(typeName, elements);
  }

  public Blob createBlob() throws SQLException
  {
    return getContext().createBlob();
  }

  public Clob createClob() throws SQLException
  {
    return getContext().createClob();
  }

  public NClob createNClob() throws SQLException
  {
    return getContext().createNClob();
  }

  public SQLXML createSQLXML() throws SQLException
  {
    return getContext().createSQLXML();
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return getContext().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    return getContext().createStruct(typeName, attributes);
  }

  public Properties getClientInfo() throws SQLException
  {
    return getContext().getClientInfo();
  }

  public String getClientInfo(String name) throws SQLException
  {
    return getContext().getClientInfo(name);
  }

  public int getHoldability() throws SQLException
  {
    return getContext().getHoldability();
  }

  public int getNetworkTimeout() throws SQLException
  {
    return getContext().getNetworkTimeout();
  }

  public String getSchema() throws SQLException
  {
    return getContext().getSchema();
  }

  public boolean isValid(int timeout) throws SQLException
  {
    return getContext().isValid(timeout);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // Wrapper checks go to the thread's connection, so they answer for the underlying driver's
    // class rather than for this class.
    return getContext().isWrapperFor(iface);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return getContext().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    return getContext().prepareStatement(sql, autoGeneratedKeys);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    return getContext().prepareStatement(sql, columnIndexes);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    return getContext().prepareStatement(sql, columnNames);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return getContext().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    getContext().releaseSavepoint(savepoint);
  }

  public void rollback(Savepoint savepoint) throws SQLException
  {
    getContext().rollback(savepoint);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    // Declared with SQLClientInfoException, the same as Connection.setClientInfo, so the forwarded
    // call needs no extra handling.
    getContext().setClientInfo(properties);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    getContext().setClientInfo(name, value);
  }

  public void setHoldability(int holdability) throws SQLException
  {
    getContext().setHoldability(holdability);
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {
    getContext().setNetworkTimeout(executor, milliseconds);
  }

  public Savepoint setSavepoint() throws SQLException
  {
    // A savepoint belongs to the connection that created it, that is, the thread's connection at
    // the time of the call.
    return getContext().setSavepoint();
  }

  public Savepoint setSavepoint(String name) throws SQLException
  {
    return getContext().setSavepoint(name);
  }

  public void setSchema(String schema) throws SQLException
  {
    getContext().setSchema(schema);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Unwrapping also goes to the thread's connection, so asking for this class itself is answered
    // by the underlying connection.
    return getContext().unwrap(iface);
  }
}
