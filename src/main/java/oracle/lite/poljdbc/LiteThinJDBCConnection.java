/*
 * Implements a JDBC-style connection that talks to a database server over a socket channel,
 * turning each operation into a numbered request and reading back a status and a payload. The
 * constructor takes host and port from the connect string, opens the channel and wraps its streams
 * in lt_req and lt_res. It then allocates a connect handle on an environment handle that all
 * instances share through the static jhenv and count in numOpenConnections. connect, endTxn,
 * nativeSql and the option and info methods follow one pattern: lock lt_req, prepare and send,
 * lock lt_res, read the result, then act on the status. Status -2 reports an invalid handle, -1
 * fetches the server error through thinSQLError, and 1 fetches a warning through thinSQLWarning
 * and chains it onto warning. A connection is built, connected through connect, used, and then
 * released by close.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

class LiteThinJDBCConnection
  implements LiteJDBCConnection
{
  /**
   * Set true only by a successful thinDriverConnect and cleared only by a successful
   * thinDisconnect; finalize reads it to decide whether a disconnect is still owed.
   */
  private boolean connected;
  /**
   * Starts as latin1, the same fallback thinGetDBCharEncoding uses, and is replaced by the
   * server's answer at the end of the constructor.
   */
  private String  dbchar_encoding;
  /**
   * Head of the warning chain; appendWarning adds to its tail and clearWarnings drops the whole
   * chain at once.
   */
  private SQLWarning warning;
  /**
   * The socket channel; lt_req writes to its output side and lt_res reads from its input side.
   */
  private LiteThinChannel ltc;
  /**
   * Every request method locks lt_req and then, still holding it, lt_res, so no other method of
   * this class can use the channel between a request and its reply. Because the order is the same
   * everywhere, two methods never each hold the lock the other waits for.
   */
  private LiteThinRequest lt_req;
  private LiteThinResult  lt_res;
  /**
   * 0 means no connect handle, both before allocation and after thinFreeConnect succeeds; most
   * request methods check for 0 before building inputs.
   */
  int             jhdbc;          // return handle from thinAllocConnect()
  /**
   * Static, so every instance sends the same environment handle; 0 means none, and thinFreeEnv
   * sets that for all instances at once.
   */
  static int      jhenv;          // return handle from thinAllocEnv()
  /**
   * Counts connect handles held across all instances. thinAllocConnect raises it and
   * thinFreeConnect lowers it, and both are called only under the class lock, in the constructor,
   * freeHandles and finalize. A count of 0 decides when the environment is created or freed.
   */
  private static  int numOpenConnections = 0;

  /**
   * Wire values for a boolean option in thinSetConnectOptionBool.
   */
  private static final int OPTION_ON = 1;
  private static final int OPTION_OFF = 0;

  /**
   * Any SERVERHOSTNAME= or SERVERPORTNUMBER= value in arg must end with ';'. When environment or
   * connect-handle allocation returns 0, the channel is closed before the error is reported, so
   * that failure leaves no open socket.
   */
  LiteThinJDBCConnection(String arg) throws SQLException
  {
    this.connected        = false;
    this.dbchar_encoding  = "latin1";
    
    // Normally only 1 env is used, so the same jhenv is shared b/w all conns
    // Do allocHandle for the first connection only 
    try
    {
      // initLiteThinChannel turns a non-numeric port into an IOException, which is reported here
      // as an invalid connect string.
      initLiteThinChannel(arg);
      lt_req = new LiteThinRequest(ltc.getOutputChannel());
      lt_res = new LiteThinResult(ltc.getInputChannel());
    }
    catch(IOException e) 
    {
      POLJDBCErrMsg.throwSQLException(3,"Invalid Connect String");
    }
    
    // The first connection creates the shared environment, and later ones reuse jhenv. The channel
    // must already exist, because the allocation request travels over it. No other instance may free
    // the environment before this one holds a connect handle on it.
    synchronized (LiteThinJDBCConnection.class)
    {
      if (numOpenConnections == 0) 
      {
        jhenv = thinAllocEnv();
      }
      // jhenv is 0 when thinAllocEnv failed, including after a communication error, which it
      // returns as 0 rather than raising.
      if (jhenv == 0)
      {
          ltc.close();
          POLJDBCErrMsg.throwSQLException(3,"Environment Creation Failed");
      }
      jhdbc = thinAllocConnect();
      if (jhdbc == 0)
      {
          // thinAllocConnect raises the count only on success, so a failed first connection still
          // sees 0 here and frees the environment it just made; later connections leave it for the
          // others.
          if (numOpenConnections == 0) 
          {
            thinFreeEnv();
          }
          ltc.close();
          POLJDBCErrMsg.throwSQLException(3,"Connection Handle Creation Failed");
      }
    }
    // Asked only once both handles exist; the request carries no inputs.
    dbchar_encoding = thinGetDBCharEncoding();
  }

  /**
   * Walks the chain to its last link and attaches t there, so warnings keep the order they arrived
   * in; each append costs one step per warning already held.
   */
  public void appendWarning(SQLWarning t)
  {
    if (warning !=  null)
    {
      SQLWarning a = warning;
      while( a.getNextWarning() != null)
        a = a.getNextWarning();
      a.setNextWarning(t);
    }
    else
    {
      // no warning previously
      warning = t;
    }
  }

  /**
   * Drops the whole chain; warnings already handed out by getWarnings keep their own links.
   */
  public void clearWarnings()
  {
    this.warning = null;
  }

  /**
   * Disconnect must come before freeing the handle, because thinDisconnect needs jhdbc. A second
   * close throws, since jhdbc is 0 by then. The last connect handle takes the shared environment
   * with it, and the socket is closed.
   */
  public void close() throws SQLException 
  {
    thinDisconnect();
    freeHandles();
  }

  /**
   * Frees the connect handle, the shared environment when no other connection holds one, and
   * closes the socket.
   */
  private void freeHandles() throws SQLException
  {
    synchronized (LiteThinJDBCConnection.class)
    {
      thinFreeConnect();
      // thinFreeConnect has just lowered the count, so 0 means this was the last connect handle of
      // any instance.
      if (numOpenConnections == 0)
        thinFreeEnv();
    }
    // The socket is closed only after the free requests, because they travel over it.
    ltc.close();
  }


  /**
   * Sends datasource as the connect string for the handle allocated in the constructor; a success
   * reply marks the connection as connected.
   */
  public void connect(String datasource)
    throws SQLException 
  {
	  try 
	  {
      thinDriverConnect(datasource);
	  }
	  catch(SQLException e) 
	  {
      // A failed connect also releases the connect handle, the environment if no other connection
      // holds one, and the socket. jhdbc is then 0, so this object cannot connect again.
      freeHandles();
      throw e;
	  }
  }

  /**
   * commitOption must be 0 or 1 and is sent unchanged, with both handles, as request 56; any other
   * value is rejected with error code 1 before anything is sent. Only the status of the reply is
   * read.
   */
  public void endTxn(short commitOption) throws SQLException 
  {
    short status;
      
    Vector inputs = new Vector(3);

    // Both handles are checked because the request carries both of them.
    if(jhenv == 0 || jhdbc == 0)
    {
      POLJDBCErrMsg.throwSQLException(3,"endTxn: Invalid environment or Connection handle");
    }
    if(commitOption != 0 && 
       commitOption != 1)
    {
      POLJDBCErrMsg.throwSQLException(1,"endTxn: Invalid transaction mode");
    }
    inputs.addElement(new Integer(jhenv));
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(commitOption));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)56, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"endTxn: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"Transact: Request Communication Failed");
      }
	
      synchronized (lt_res)
      {
        try 
        {
          lt_res.readResult();
		       
		      status = lt_res.getStatus();
		      // Status 0 needs no action; -2 reports an invalid handle, -1 turns the server's
		      // stored error into an SQLException through thinSQLError, and 1 fetches the warning
		      // text with a second request and chains it.
		      switch(status) 
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"endTxn: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }		
        }
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"Transact: Result Communication Failed");
        }
      }
    }	
  }

  /**
   * Runs when the collector reclaims an instance. It disconnects if still connected, frees a
   * connect handle that is still held, and frees the shared environment once no connection
   * remains. After close jhdbc is already 0, so only the environment check can still act. The
   * class lock keeps the count check and the frees together against constructors and close in
   * other threads.
   */
  protected void finalize() throws SQLException
  {
    if (connected) 
    {
        thinDisconnect();
        connected = false;
    }
    synchronized (LiteThinJDBCConnection.class)
    {
      if (jhdbc != 0)  
      {
          thinFreeConnect();
          jhdbc = 0;
      }
      if (jhenv != 0)
      {
          if (numOpenConnections == 0) 
          {
            thinFreeEnv();
          }
      }
    }
  }
  public void free() throws SQLException 
  {
  }
  
  /**
   * Returns 0 once the handle is freed, by close, a failed connect or finalize.
   */
  public int getConnectionHdl()
  {
    return jhdbc;
  }
  
  public boolean getConnectionState()
  {
    return connected;
  }

  /**
   * Package-private so other classes in the package can read the encoding the server reported, or
   * latin1 if it reported none.
   */
  String getDBCharEncoding()
  {
    return dbchar_encoding;
  }

  // Most info types have fixed answers; a few are asked of the server.
  public Object getDBInfo( short infoType ) throws SQLException
  {
    Object conInfo = null;
    
    // The class of the returned object depends on infoType: Integer, Short, Boolean or String, so
    // a caller must cast to the class its case produces. For example, 15 gives Short 1 and 26
    // gives an Integer read from the server.
    switch(infoType) 
	  {
      case 0:
        conInfo = new Integer(16);
        break;

      case 1:
      case 104:
      case 105:
      case 106:
        conInfo = new Integer(0);
        break;
               
      case 14:
        conInfo = "\\";
        break;
     
      case 15:
        conInfo = new Short((short)1);
        break;

      case 16:
      case 18:
      case 47:
        // These three cost a round trip through thinGetInfoStr and need a live connect handle; the
        // local cases answer without one.
        conInfo = thinGetInfoStr(infoType);
        break;

      case 17:
        conInfo = "Oracle Lite ORDBMS";
        break;
        
      case 19:
      case 20:
      case 36:
      case 37:
      case 87:
      case 90:
      case 113:
        conInfo = new Boolean(true);
        break;

      case 21:
      case 25:
      case 73:
      case 103:
        conInfo = new Boolean(false);
        break;

      case 22:
        conInfo = new Short((short)0);
        break;

      case 23:
        conInfo = new Short((short)2);
        break;

      case 26:
        // Only infoType 26 reaches thinGetInfoInt, which reads a reply of this type as a single
        // int.
        conInfo = new Integer(thinGetInfoInt(infoType));
        break;

      case 29:
        conInfo = "\"";
        break;

      case 30:
      case 31:
      case 32:
      case 34:
      case 35:
        conInfo = new Integer(128);
        break;

      case 33:
      case 107:
        conInfo = new Integer(128);
        break;

      case 38:
        conInfo = "Y";
        break;

      case 39:
        conInfo = "Schema";
        break;

      case 40:
        conInfo = "";
        break;

      case 41:
        conInfo = ".";
        break;

      case 42:
        conInfo = "";
        break;

      case 46:
        conInfo = new Short((short)2);
        break;

      case 48:
        conInfo = new Integer(1);
        break;

      case 49:
        conInfo = new Integer(12583456);
        break;

      case 50:
        conInfo = new Integer(97659);
        break;

      case 51:
        conInfo = new Integer(7);
        break;

      case 52:
        conInfo = new Integer(32670);
        break;

      case 53:
        conInfo = new Integer(29183);
        break;

      case 54:
      case 57:
      case 66:
      case 67:
      case 69:
      case 71:
        conInfo = new Integer(261631);
        break;

      case 55:
      case 58:
      case 59:
      case 60:
      case 61:
      case 63:
      case 64:
      case 65:
      case 68:
        conInfo = new Integer(29183);
        break;

      case 56:
      case 62:
      case 70:
        conInfo = new Integer(0);
        break;

      case 72:
        conInfo = new Integer(15);
        break;

      case 74:
        conInfo = new Short((short)1);
        break;

      case 75:
        conInfo = new Short((short)1);
        break;

      case 80:
        conInfo = new Integer(7);
        break;

      case 84:
        conInfo = new Short((short)2);
        break;

      case 85:
        conInfo = new Short((short)1);
        break;

      case 86:
        conInfo = new Integer(3);
        break;

      case 88:
        conInfo = new Short((short)2);
        break;

      case 89:
        // Returned as one comma-separated String.
        conInfo = "ADD_MONTHS,AFTER,ARGS,ASCII,ATTACH,AUTOCOMMIT,BEFORE,BIGINT,BINARY,BIT_LENGTH,BOTH,CALL,CEIL,CHARACTER,CHR,CLASS,COMMENT,COMMITTED,CONCAT,CONSTRUCTOR,CURDATE,CURTIME,DATABASE,DATABASE_ID,DATABASE_SIZE,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,DECODE,DEFAULT,DETACH,EACH,EXTENT_SIZE,FLOOR,GRANT,GREATEST,IFNULL,INCREMENT,INITCAP,INSTR,INSTRB,INT,JAVA,LAST_DAY,LCASE,LEADING,LEAST,LENGTHB,LOCATE,LONG,LPAD,LTRIM,MAXVALUE,MINUS,MINVALUE,MOD,MONTHS_BETWEEN,NEXT_DAY,NOMAXVALUE,NOMINVALUE,NOW,NOWAIT,NUMBER,NVL,RAW,READ,REAL,REFERENCES,REPEATABLE,REPLACE,ROUND,ROW,RPAD,RTRIM,SERIALIZABLE,SESSION,SQL_BIGINT,SQL_CHAR,SQL_DATE,SQL_DECIMAL,SQL_DOUBLE,SQL_FLOAT,SQL_INTEGER,SQL_LONGVARCHAR,SQL_REAL,SQL_SMALLINT,SQL_TIME,SQL_TIMESTAMP,SQL_TSI_DAY,SQL_TSI_FRAC_SECOND,SQL_TSI_HOUR,SQL_TSI_MINUTE,SQL_TSI_MONTH,SQL_TSI_QUARTER,SQL_TSI_SECOND,SQL_TSI_WEEK,SQL_TSI_YEAR,SQL_VARCHAR,START,STDDEV,SUBSTR,SUBSTRB,SYNONYM,SYSDATE,TIMESTAMPADD,TIMESTAMPDIFF,TINYINT,TO_CHAR,TO_DATE,TO_NUMBER,TRAILING,TRIGGER,TRIM,TRUNC,UCASE,UNCOMMITTED,VARBINARY,VARCHAR2,VARIANCE,WEEK,ZONE";
        break;

      case 91:
      case 92:
        conInfo = new Integer(29);
        break;

      case 93:
        conInfo = new Short((short)3);
        break;

      case 94:
        conInfo = "$";
        break;

      case 95:
        conInfo = new Integer(31);
        break;

      case 96:
        conInfo = new Integer(3);
        break;

      case 97:
      case 99:
      case 100:
        conInfo = new Integer(0);
        break;

      case 98:
        conInfo = new Integer(16);
        break;

      case 101:
        conInfo = new Integer(254);
        break;

      case 102:
        conInfo = new Integer(1024);
        break;

      case 112:
        conInfo = new Integer(0);
        break;

      case 114:
        conInfo = new Short((short)1);
        break;

      // Any infoType without a case is rejected as an invalid option.
      default:
        POLJDBCErrMsg.throwSQLException(3,"GetInfo: Invalid option");
        conInfo = null;
    }
    return conInfo; 
  }
  
  /**
   * These three accessors let other classes in the package send their own requests over this
   * connection's channel; the methods here hold lt_req and then lt_res around each exchange.
   */
  LiteThinChannel getLiteThinChannel()
  {
    return ltc;
  }
  
  
  /**
   * Options 101 and 102 come back as Boolean, 108 as Integer and 109 as String, each fetched from
   * the server with request 27; any other option is rejected before anything is sent.
   */
  public Object getOption( short option ) throws SQLException
  {
    Object connOpt = null;
    
    switch(option) 
	  {
      case 101:
      case 102:
        connOpt = new Boolean(thinGetConnectOptionBool(option));
        break;
      case 108:
        connOpt = new Integer(thinGetConnectOptionInt(option));
        break;
      case 109:
          connOpt = thinGetConnectOptionStr(option);
        break;
      default:
        POLJDBCErrMsg.throwSQLException(3);
    }   
    return connOpt; 
  }
  
  LiteThinRequest getRequestObject()
  {
    return lt_req;
  }
  
  LiteThinResult getResultObject()
  {
    return lt_res;
  }

  /**
   * Builds jdbc:polite4@ followed by host, port and DATABASE= with the server's string for info
   * type 16; with host dbhost and port 100 it starts jdbc:polite4@dbhost:100:DATABASE=. The info
   * query needs a connect handle, so jhdbc must not be 0.
   */
  public String getURL() throws SQLException 
  {
    return (new StringBuffer())
             .append("jdbc:polite4@")
             .append(ltc.getHostName())
             .append(":")
             .append(ltc.getServerPort())
             .append(":")
             .append("DATABASE=")
             .append((String)getDBInfo((short)16))
             .toString();
  }

  public SQLWarning getWarnings()
  {
    return warning;
  }

  /**
   * Searches the whole string, case-sensitively, for SERVERHOSTNAME= and SERVERPORTNUMBER=, taking
   * each value up to the next ';'. For SERVERHOSTNAME=dbhost;SERVERPORTNUMBER=5000; the channel
   * opens to dbhost on port 5000; without either key it falls back to the local host's name and
   * port 100.
   */
  private void initLiteThinChannel(String input) throws IOException
  {
    String hostName = InetAddress.getLocalHost().getHostName();
    int serverNameStart, serverNameEnd;
    int portNumStart, portNumEnd;
    int port = 100;

    if( (serverNameStart = input.indexOf("SERVERHOSTNAME=")) >= 0)
    {
      serverNameStart += "SERVERHOSTNAME=".length();
      // Without a closing ';' indexOf gives -1 and substring throws
      // StringIndexOutOfBoundsException, which the constructor's IOException catch does not
      // handle.
      serverNameEnd = input.indexOf(";",serverNameStart);
      hostName = input.substring(serverNameStart,serverNameEnd); 
    }
    if( (portNumStart = input.indexOf("SERVERPORTNUMBER=")) >= 0)
    {
      portNumStart += "SERVERPORTNUMBER=".length();
      portNumEnd = input.indexOf(";",portNumStart);  
      try
      {
        port = Integer.parseInt(input.substring(portNumStart, portNumEnd));
      } catch(NumberFormatException nfe) {
        // Rethrown as IOException so the constructor's single catch reports it as an invalid
        // connect string.
        throw new IOException ("Invalid port number");
      }
    }
    ltc = new LiteThinChannel(hostName , port);
  }
  
  /**
   * Sends the text with 128 as a third input under request 35 and returns the server's text; null
   * text is rejected with error code 1 before anything is sent.
   */
  public String nativeSql(String statementText) throws SQLException 
  {
    String temp = null;
    int newTextLenInt = 0;
    short status;

    Vector inputs = new Vector(3);

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"nativeSql: Invalid Connection handle");
    }
    if(statementText == null)
    {
      POLJDBCErrMsg.throwSQLException(1,"nativeSql: NULL Sql string");
    }
    else
    {
      inputs.addElement(new Integer(jhdbc));
      inputs.addElement(statementText);
      inputs.addElement(new Integer(128));    
    }
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)35, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"nativeSql: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"NativeSql: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
      		 
          status = lt_res.getStatus();
          // The payload is read before the status switch, because thinSQLWarning sends its own
          // request and reads its own reply through the same lt_res.
          if(status == 0 || status == 1)
          {
            newTextLenInt =  lt_res.getInt();
            temp =  lt_res.getString((short)newTextLenInt);  
            // The reply holds a length, the string of that length and a trailing int that is read
            // and dropped.
            lt_res.getInt(); /* UNUSED */
          }
          switch(status)
          {
            case -2:
                POLJDBCErrMsg.throwSQLException(3,"nativeSql: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"NativeSql: Result Communication Failed");
        }
      }	
    }
    return temp;
  }
  
  /**
   * value must match the option: Boolean for 101 and 102, Integer for 108, String for 109. Another
   * class gives ClassCastException, and null gives NullPointerException for 101, 102 and 108.
   */
  public void setOption( short option, Object value ) throws SQLException
  {
    switch(option)
    { 
      case 101:
      case 102:
        thinSetConnectOptionBool(option, ((Boolean)value).booleanValue());
        break;
      case 108:
        thinSetConnectOptionInt(option, ((Integer)value).intValue());
        break;
      case 109:
        thinSetConnectOptionStr(option, (String)value);
        break;
      default:
        POLJDBCErrMsg.throwSQLException(3);
    }
  }
  
  /**
   * Request 1 with jhenv; the new handle is the first int of a success reply, and the count rises
   * only then, which the constructor relies on when it cleans up after a failure.
   */
  private int thinAllocConnect() throws SQLException
  {
    int jhOut = 0;
    short status;
    
    Vector inputs = new Vector(1);

    if(jhenv == 0)
    { 
      POLJDBCErrMsg.throwSQLException(3,"AllocConnect: Invalid environment");
    }
    inputs.addElement(new Integer(jhenv));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)1, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"thinAllocConnect: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"AllocConnect: Request Communication Failed");
      }
        
      synchronized (lt_res) 
      {  
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            jhOut = lt_res.getInt();
            numOpenConnections++;
          }
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"thinAllocConnect: Invalid Handle");
            case -1:
              // Called from the constructor while jhdbc is still 0, so the error and warning
              // lookups rest on jhenv alone.
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"AllocConnect: Result Communication Failed");
        }   
      }
    }
    return jhOut;
  }
  
  /**
   * Communication failures and error statuses here do not raise anything; each ends in a return of
   * 0, which the constructor reports as Environment Creation Failed.
   */
  private int thinAllocEnv() throws SQLException
  {
    int tempInt = 0;
    short status;

    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)2, null) )
          POLJDBCErrMsg.throwSQLException(3,"thinAllocEnv: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        return 0;
      }
      
      synchronized (lt_res) 
      {  
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          // Status 0 and the warning status 1 yield a handle.
          if(status == 0 || status == 1)
            tempInt = lt_res.getInt();
        } 
        catch(IOException ioe)
        {
          return 0;
        }
      }
    }
    return tempInt;
  }
  
  /**
   * Request 15; only a success status clears connected, so after an error reply the connection
   * still counts as connected for finalize.
   */
  private void thinDisconnect() throws SQLException
  {
    Vector inputs = new Vector(1);
    short status;
      
    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"DisConnect: Invalid connection handle");
    }
    inputs.addElement(new Integer(jhdbc));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)15, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"DisConnect: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"DisConnect: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
            connected = false;
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"DisConnect: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"DisConnect: Result Communication Failed");
        }
      }	
    }
  }
  
  /**
   * Sends the handle, the connect string and two zero shorts as request 16.
   */
  private void thinDriverConnect(String inC) throws SQLException
  {
    Vector inputs = new Vector(2);
    short status;
      
    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"DriverConnect: Invalid connection handle");
    }
    if(inC == null)
    {
      POLJDBCErrMsg.throwSQLException(1,"DriverConnect: NULL connect string");
    }
    
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(inC);
    inputs.addElement(new Short((short)0));
    inputs.addElement(new Short((short)0));    
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)16, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"DriverConnect: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"DriverConnect: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            connected = true;
			      // Both objects are reset only on success; a warning, if any, is then fetched
			      // through the reset objects.
			      lt_req.reset();
            lt_res.reset();
          }
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"DriverConnect: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"DriverConnect: Result Communication Failed");
        }
      }	
    }
  }
  
  /**
   * Request 24; on success jhdbc becomes 0 and the shared count drops by one, which tells
   * freeHandles and finalize whether the environment is still in use.
   */
  private void thinFreeConnect() throws SQLException
  {
    Vector inputs = new Vector(1);
    short status;
      
    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"FreeConnect: Invalid connection handle");
    }
    inputs.addElement(new Integer(jhdbc));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)24, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"FreeConnect: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"FreeConnect: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
 
          if(status == 0 || status == 1)
          {
            jhdbc = 0;
            if (numOpenConnections > 0)
                numOpenConnections--;
            else
                System.runFinalization();
          }
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"FreeConnect: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              // With status 1 jhdbc is already 0, so the warning is looked up on jhenv alone.
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"FreeConnect: Result Communication Failed");
        }
      }	
    }
  }

  /**
   * Request 25; on success the static jhenv becomes 0 for all instances, so the next constructor
   * allocates a fresh environment. Status 1 counts as success here and no warning is fetched.
   */
  private void thinFreeEnv() throws SQLException
  {
    Vector inputs = new Vector(1);
    short status;
      
    if(jhenv == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"FreeEnv: Invalid Environment handle");
    }
    inputs.addElement(new Integer(jhenv));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)25, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"FreeEnv: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"FreeEnv: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          switch(status)
          { 
            case 0:
            case 1:
              jhenv = 0;
              break;
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"FreeEnv: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"FreeEnv: Result Communication Failed");
        }
      }
    }
  }  
  
  /**
   * Uses request 27, like the int and string forms; any non-zero int in a success reply reads as
   * true.
   */
  private boolean thinGetConnectOptionBool(short option) throws SQLException
  {
    int tempInt = 0;
    Vector inputs = new Vector(2);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionBool: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(option));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)27, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionBool: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionBool: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
            tempInt = lt_res.getInt();
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionBool: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionBool: Result Communication Failed");
        }
      }
    }
    if(tempInt == 0)
      return false; 
    else
      return true;   
  }

  /**
   * Returns the first int of a success reply as the option value.
   */
  private int thinGetConnectOptionInt(short option) throws SQLException
  {
    
    int tempInt = 0;
    Vector inputs = new Vector(2);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionInt: Invalid Connection handle");
    }
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(option));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)27, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionInt: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionInt: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
            tempInt = lt_res.getInt();
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionInt: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionInt: Result Communication Failed");
        }
      }
    }
    return tempInt;   
  }
  
  /**
   * A success reply holds a length and then a string of that length, which becomes the option
   * value.
   */
  private String thinGetConnectOptionStr(short option) throws SQLException
  {
    
    int tempInt = 0;
    String temp = "";
    Vector inputs = new Vector(2);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionBool: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(option));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)27, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionStr: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionStr: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            tempInt =  lt_res.getInt();
            temp =  lt_res.getString((short)tempInt);
          }
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionStr: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetConnectOptionStr: Result Communication Failed");
        }
      }
    }
     return temp;
  }

  /**
   * Request 64 with no inputs. Any status other than -1 is read as a length and an encoding name;
   * -1 keeps latin1 without asking for the server error, so a failed lookup does not fail the
   * constructor.
   */
  private String thinGetDBCharEncoding() throws SQLException
  {
    int length = 0;
    short status;
    String charEncoding = "latin1";

    synchronized (lt_req)
    {
        try {
            if(!lt_req.prepareRequest((short)64, null))
            {
                POLJDBCErrMsg.throwSQLException(3,"thinGetDBCharEncoding: Prepare Request Failed");
            }
            lt_req.sendRequest();
        }
        catch(IOException ioe)
        {
            POLJDBCErrMsg.throwSQLException(3,"thinGetDBCharEncoding: Request Communication Failed");
        }

        synchronized (lt_res)
        {
            try
            {
                lt_res.readResult();
                status = lt_res.getStatus();
                if(status != -1)
                {
                    length = lt_res.getInt();
                    charEncoding =  lt_res.getString((short)length);
                }
            }
            catch(IOException ioe)
            {
                POLJDBCErrMsg.throwSQLException(3,"thinGetDBCharEncoding: Result Communication Failed");
            }
        }
    }
    
    return charEncoding;
  }

  private boolean thinGetInfoBool(short iType) throws SQLException
  {
    int tempInt = 0;
    String temp = "";
    Vector inputs = new Vector(3);
    short cbInfoValue = 0;
    short status;
   
    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetInfoBool: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(iType));
    inputs.addElement(new Short((short)2));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)31, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoBool: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetInfoBool: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            tempInt =  lt_res.getInt();
            temp =  lt_res.getString((short)tempInt);
            cbInfoValue = lt_res.getShort();
            System.out.println("cbInfoValue is : " + cbInfoValue);
          }
          switch(status) 
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetInfoBool: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
            }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoBool: Result Communication Failed");
        }
      }
    }
    if(temp.equalsIgnoreCase("Y"))  
      return true;
    else
      return false;
  }
  
  /**
   * Request 31 with 4 as the third input. For infoType 26 the value is the first int of the reply;
   * for any other type a leading int is skipped and the second taken. The trailing short is read
   * and dropped either way.
   */
  private int thinGetInfoInt(short iType) throws SQLException
  {
    
    int tempInt = 0;
    Vector inputs = new Vector(3);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetInfoInt: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(iType));
    inputs.addElement(new Short((short)4));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)31, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoInt: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetInfoInt: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {

            if(iType == 26)  
              tempInt = lt_res.getInt();
            else
            {
              lt_res.getInt();
              tempInt = lt_res.getInt();
            }
              
            lt_res.getShort(); /* UNUSED */
          }
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetInfoInt: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoInt: Result Communication Failed");
        }
      }
    }
    return tempInt;
  }
  
  private short thinGetInfoShort(short iType) throws SQLException
  {
    
    short shortInt = 0;
    Vector inputs = new Vector(3);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetInfoShort: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(iType));
    inputs.addElement(new Short((short)2));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)31, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoShort: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetInfoShort: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            lt_res.getInt();
            shortInt = lt_res.getShort(); 
            lt_res.getShort(); /* cbInfoValue - UNUSED */
          }
          switch(status) 
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetInfoShort: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoShort: Result Communication Failed");
        }
      }
    }  
    return shortInt;
  }
      
  /**
   * Request 31 with 4096 as the third input; a success reply is a length, the string and a short
   * that is dropped.
   */
  private String thinGetInfoStr(short iType) throws SQLException
  { 
    int tempInt = 0;
    String temp = "";
    Vector inputs = new Vector(3);
    short status;
      
    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"GetInfoStr: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(iType));
    inputs.addElement(new Short((short)4096));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)31, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoStr: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"GetInfoStr: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            tempInt =  lt_res.getInt();
            temp =  lt_res.getString((short)tempInt);
            lt_res.getShort();  /* cbInfoValue - UNUSED */
          }
          switch(status)
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"GetInfoStr: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"GetInfoStr: Result Communication Failed");
        }
      }
    }
    return temp;
  }

  /**
   * Any reply ends in an exception: a success reply becomes an SQLException carrying the server's
   * message, SQLSTATE and vendor code, and any other status becomes Error Not Available. It runs
   * inside the caller's locks on lt_req and lt_res; Java monitors are reentrant, so taking them
   * again does not block.
   */
  void thinSQLError(int jheLoc,int jhdLoc,int jhaLoc) throws SQLException
  {
    int vendorCode = 0;
    int tempInt = 0;
    String sqlState = "";
    String msg = "";
    Vector inputs = new Vector(4);
    short status;
      
    if(jheLoc == 0 && jhdLoc == 0 && jhaLoc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"thinSQLError: Invalid handles");
    }
      
    inputs.addElement(new Integer(jheLoc));
    inputs.addElement(new Integer(jhdLoc));
    inputs.addElement(new Integer(jhaLoc));
    inputs.addElement(new Short((short)512)); 
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)18, inputs) )
          POLJDBCErrMsg.throwSQLException(3,"thinSQLError: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"SQLError: Request Communication Failed: Server Error Unavailable");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
            
          if(status == 0 || status == 1)
          { 
            // Reply order: SQLSTATE length and text, vendor code, message length and text, then a
            // short that is discarded.
            tempInt = lt_res.getInt();
            sqlState =  lt_res.getString((short)tempInt);
            vendorCode = lt_res.getInt();
            tempInt =  lt_res.getInt();
            msg =  lt_res.getString((short)tempInt); 
            lt_res.getShort();
            throw new SQLException(msg, sqlState, vendorCode);
         }
         else
         {
           throw new SQLException("Error Not Available", "" ,0);
         }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,
                    "SQLError: Result Communication Failed: Server Error Unavailable");
        }
      }
    }    
  }

  /**
   * Same request 18 and reply layout as thinSQLError, but each failure is returned as an
   * SQLWarning rather than thrown, so fetching a warning does not fail the operation that produced
   * it.
   */
  SQLWarning thinSQLWarning(int jheLoc,int jhdLoc,int jhaLoc)
  {
    int vendorCode = 0;
    int tempInt = 0;
    String sqlState = "";
    String msg = "";
    Vector inputs = new Vector(4);
    SQLWarning warning = null;
    short status;

    if(jheLoc == 0 && jhdLoc == 0 && jhaLoc == 0)  
    {
      return new SQLWarning("thinSQLWarning: Internal error: Invalid handles");
    }
    inputs.addElement(new Integer(jheLoc));
    inputs.addElement(new Integer(jhdLoc));
    inputs.addElement(new Integer(jhaLoc));
    inputs.addElement(new Short((short)512)); 
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)18, inputs) )
          return new SQLWarning("Internal Error: thinSQLWarning: Prepare Request Failed");
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        return new SQLWarning("Internal Error: Request Communication Failed: Server Warning Unavailable");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          if(status == 0 || status == 1)
          {
            tempInt = lt_res.getInt();
            sqlState =  lt_res.getString((short)tempInt);
            vendorCode = lt_res.getInt();
            tempInt =  lt_res.getInt();
            msg =  lt_res.getString((short)tempInt);
            lt_res.getShort();
            // With SQLSTATE 01000, vendor code 7 and message m the text is 01000 7 m; with vendor
            // code 0 or below it is 01000 m.
            if (vendorCode > 0)
                {
                    warning = new SQLWarning(sqlState + " " + vendorCode + 
                                                " " + msg);
                }
                else
                {
                    warning = new SQLWarning(sqlState + " " + msg);
                }
            }
            else
            {
              return new SQLWarning("Error Not Available");
            }
        } 
        catch(IOException ioe)
        {
          return new SQLWarning("Internal Error: SQLError: Result Communication Failed: Server Warning Unavailable");
        }
      }
    } 
    return warning;   
  }
  
  /**
   * Request 46 with the flag sent as Integer 1 or 0; the reply carries only a status.
   */
  private void thinSetConnectOptionBool(short option, boolean flag) throws SQLException
  {
    Vector inputs = new Vector(3);
    short status;
      
    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionBool: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(option));
    inputs.addElement(new Integer((flag == true)?OPTION_ON:OPTION_OFF));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)46, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionBool: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionBool: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          switch(status) 
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionBool: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionBool: Result Communication Failed");
        }   
      }
    }
  }

  /**
   * Same request 46 as the boolean form, with the int sent unchanged.
   */
  private void thinSetConnectOptionInt(short option, int optVal) throws SQLException
  {
    Vector inputs = new Vector(3);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionInt: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(option));
    inputs.addElement(new Integer(optVal));
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)46, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionInt: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionInt: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {	
        try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          switch(status)
          { 
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionInt: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionInt: Result Communication Failed");
        }
      }
    }
  }
  
  /**
   * Same request 46, with the string itself as the third input.
   */
  private void thinSetConnectOptionStr(short option, String optValue) throws SQLException
  {
    
    Vector inputs = new Vector(3);
    short status;

    if(jhdbc == 0)  
    {
      POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionStr: Invalid Connection handle");
    }
      
    inputs.addElement(new Integer(jhdbc));
    inputs.addElement(new Short(option));
    inputs.addElement(optValue);
      
    synchronized (lt_req)
    {
      try 
      {
        if( !lt_req.prepareRequest((short)46, inputs) )
        {
          POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionStr: Prepare Request Failed");
        }
        lt_req.sendRequest();
      }
      catch(IOException ioe)
      {
        POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionStr: Request Communication Failed");
      }
      
      synchronized (lt_res) 
      {
	      try
        {
          lt_res.readResult();
          status = lt_res.getStatus();
          switch(status) 
          {
            case -2:
              POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionStr: Invalid Handle");
            case -1:
              thinSQLError(jhenv,jhdbc,0);
              break;    
            case 1:
              appendWarning(thinSQLWarning(jhenv,jhdbc,0));
          }
        } 
        catch(IOException ioe)
        {
          POLJDBCErrMsg.throwSQLException(3,"SetConnectOptionStr: Result Communication Failed");
        }
      }
    }
  }
}
