package oracle.lite.poljdbc;

import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 *  OracleConnection class extends the POLJDBCConnection class. This class
 *  provides the implementation specific functionality of the POLJDBC driver.
 */
public class OracleConnection extends POLJDBCConnection
{
    private int defaultRowPrefetch = 1;
    private int defaultExecuteBatch = 1;
    private boolean remarksReporting = false;
    /**
     * The map goes both ways: typename to Class, and class name to typename. registerSQLType
     * writes both entries together.
     */
    private HashMap typeMap = new HashMap();

    OracleConnection (LiteJDBCFactory impFactory, String url)  
                                                       throws SQLException
    {
      super(impFactory,url);
    }

    /**
     * Constructor to be used inside Java stored procedures.
     */
    OracleConnection (int connectionHandle) throws SQLException
    {
      super (connectionHandle);
    }


   public Statement createStatement() throws SQLException
   {
     // Statements made here start with the connection's current default prefetch. The superclass
     // version leaves them at 1.
     return new OracleStatement((OracleConnection)self, defaultRowPrefetch);
   }

  /**
   *  getAutoClose is not presently supported
   */
    public boolean getAutoClose() throws SQLException
    {
      unimp();
      return false;
    }
   
    /**
     *  Returns the default execute batch value
     */
    public int getDefaultExecuteBatch()
    {
       return defaultExecuteBatch;
    }
   
    /**
     * Returns the default row prefetch value 
     */
    public int getDefaultRowPrefetch()
    {
        return defaultRowPrefetch;
    }

    public synchronized Object getJavaObject(String typename) 
                                                   throws SQLException
    {
      Object obj = null;
      try
      {
	// Creates an instance of the class registered under typename using its no-arg constructor. A
	// null or unregistered typename returns null. Reflection failures are rethrown as SQLException
	// with the same message.
	if(typename != null && typeMap.get(typename) instanceof Class)
	  obj = ((Class)typeMap.get(typename)).newInstance();
      }
      catch(IllegalAccessException e)
      {
	throw new SQLException(e.getMessage());
      }
      catch(InstantiationException e)
      {
	throw new SQLException(e.getMessage());
      }
      return obj;
    }
      
    /**
     *  getRemarksReporting returns true if remarksReporting is set, else 
     *  false.          
     */
    public boolean getRemarksReporting()
    {
      return remarksReporting;
    }
      
    public synchronized String getSQLType(Object obj)
    {
      String typeMapEntry = null;
      if(obj != null)
      {
	String className = obj.getClass().getName();
	// Looks up the exact runtime class name, so a subclass of a registered class gets null.
	typeMapEntry = (String)typeMap.get(className);
      }
      return typeMapEntry;
    }
    
    /**
     *  getTypeMap returns the typeMap table.
     */
    public synchronized Map getTypeMap()
    {
       // Returns the live map, so changes made by the caller affect later lookups.
       return typeMap;
    }
    
    /**
     *  registerSQLType registers a database typename and class name
     *  in the typemap table. The typename uniquely identifies a Java
     *  class, for example an Oracle object type, an array type,
     *  a CLOB or a BLOB.
     */
    public synchronized void registerSQLType(String typename, Class javaClass)
    {
       // Null arguments are ignored. Registering an existing typename again replaces its Class but
       // keeps the old class-name entry.
       if(typename != null && javaClass != null)
       {
	 typeMap.put(typename, javaClass);
	 typeMap.put(javaClass.getName(), typename);
       }
    }
       
    public synchronized void registerSQLType(String typename, String javaClass) 
                                                  throws SQLException
    {
      if(typename != null && javaClass != null)
      {
	try
	{
	  // Class.forName runs before either put, so an unknown class name adds no entries.
	  typeMap.put(typename, Class.forName(javaClass));
	  typeMap.put(javaClass, typename);
	} 
	catch(ClassNotFoundException e)
	{
	  throw new SQLException(e.getMessage());
	}
      }
    }
      
    /**
     * setAutoClose is not presently supported
     */
    public void setAutoClose(boolean val) throws SQLException
    { 
      unimp();
    }
  
    /**
     *  setDefaultExecuteBatch method sets default execution batch value.
     */
    public synchronized void setDefaultExecuteBatch(int val) 
			       throws SQLException
    {
      // Zero or negative values throw IllegalArgumentException, not SQLException.
      if(val <= 0)
	throw new IllegalArgumentException("Invalid Values");
      defaultExecuteBatch = val;
    }
 
    /**
     *  setDefaultRowPrefetch method sets default row prefetch value.
     *  It is applied to all unclosed statements and passed to
     *  statements created afterwards.
     */
    public synchronized void setDefaultRowPrefetch(int val) 
                                               throws SQLException
    {
     if(val <= 0)
	throw new IllegalArgumentException("Invalid Values");

     // Every open statement gets the new value before the default is stored. Each entry must be an
     // OracleStatement for the cast to succeed.
     for(int i = 0; i < unclosedStmts.size(); i++)
     {
	OracleStatement stmt =
	(OracleStatement)unclosedStmts.elementAt(i);
	stmt.setRowPrefetch(val);
     }
     defaultRowPrefetch = val;
     return;
    }

    /**
     * setRemarksReporting sets the remarksReporting property, which is 
     * false by default.
     */
    public void setRemarksReporting(boolean val)
    {
      remarksReporting = val;
      return;
    }
    
    /**
     *  setTypeMap is used to set the Typemap table.
     */
    public synchronized void setTypeMap(Map map)
    {
       // The map must be a HashMap or the cast fails. It is kept by reference, not copied.
       typeMap = (HashMap)map;
       return;
    }
    
    /**
     *  shutdown is currently not supported
     */
    public synchronized void shutdown(int shutdownMode) throws SQLException
    {
      unimp();
    }
      
    /**
     *  startup is currently not supported
     */
    public synchronized void startup(String filename,int offset)
                                              throws SQLException
     {
       unimp();
     }
    
      
    /**
     *  trace writes debugging information to the output log.
     */   
    public void trace(String msg)
    {
      // The message is written only when a DriverManager log stream is set; otherwise it is
      // dropped.
      PrintStream  logstream = DriverManager.getLogStream();
      if(logstream != null)
      {
	logstream.println(msg);
      }
      return;
    }  
}
