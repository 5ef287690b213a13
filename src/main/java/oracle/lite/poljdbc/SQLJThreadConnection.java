package oracle.lite.poljdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

import sqlj.runtime.ref.DefaultContext;

////////////////////////////////////////////////////////////////
//                       Class Header                         //
////////////////////////////////////////////////////////////////
public class SQLJThreadConnection implements Connection {

  /**
   * This must be declared before the static block, which runs in textual order and uses thr.
   */
  static SQLJThreadConnection thr = new SQLJThreadConnection();

  /**
   * setContext always writes to thr's local. On any other instance, getContext never sees the
   * value.
   */
  InheritableThreadLocal local = new InheritableThreadLocal();

  public Connection getContext(){
    // An InheritableThreadLocal gives threads started after setContext the parent's connection at
    // the moment they are created.
    Connection context = (Connection) local.get();

    if(context == null)
    {
      // With no context, null is returned after the message. Every forwarding method below then
      // throws NullPointerException.
      System.err.println("SQLJThread...getContext() "+context);
    }

    return context;
  }

  /**
   * This affects only the calling thread and threads it starts later. Passing null clears it.
   */
  static public void setContext(Connection context){
    ((SQLJThreadConnection)thr).local.set(context);
  }

  static {
    try
    {
      // SQLJ code that names no context goes through thr and so reaches the calling thread's
      // connection. If this throws, the exception is ignored and the default context is left as it
      // was.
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
}
