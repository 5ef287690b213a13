/*
 * Stand-in for the database engine, which cannot be had. It keeps the environment, connection,
 * statement and lob handles that the driver's back ends use, in the way of ODBC 2, and hands all
 * SQL to H2 in Oracle mode: one in-memory database per data source name, created on first use with
 * the administrator SYSTEM / MANAGER and the catalog that the administration bean reads. Both
 * front doors of the stand-in call it: the socket server (Server) and the native library
 * (stubs/c, through Natives).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Engine
{
  /** The value of a parameter that is sent later, in pieces (data at execution). */
  public static final Object DATA_AT_EXEC = new Object();

  /** Thrown for a handle that is not, or no longer, of the kind asked for. */
  public static class InvalidHandle extends SQLException
  {
    InvalidHandle(int handle)
    {
      super("Invalid handle " + handle, "S1000");
    }
  }

  /** A piece of a character (String) or binary (byte[]) value, and the length left before it. */
  public static class Piece
  {
    public final int remaining;
    public final Object data;

    Piece(int remaining, Object data)
    {
      this.remaining = remaining;
      this.data = data;
    }
  }

  static class Env
  {
  }

  static class Conn
  {
    Connection db;
    String dsn;
    String user;
    /** H2 takes read-only as a hint and forgets it; ODBC's access mode is one too. */
    boolean readOnly;
  }

  static class Stmt
  {
    int hdbc;
    Conn conn;
    Statement st;
    ResultSet rs;
    int updateCount = -1;
    String cursorName;
    int timeout;
    int maxRows;
    int maxLength;
    boolean noScan;
    boolean changesCatalog;
    Object[] params = new Object[1];
    int[] inTypes = new int[1];
    int[] outTypes = new int[1];
    boolean[] binary = new boolean[1];
    int putParam;
    ByteArrayOutputStream putData;
    /** The values sent at execution, by parameter; null when no execute waits for them. */
    Object[] putValues;
    int readCol;
    Object readValue;
    int readOffset;
    boolean readDone;
  }

  static class Lob
  {
    int hdbc;
    byte[] data = new byte[0];
  }

  private static final Map<Integer, Object> handles = new ConcurrentHashMap<>();
  private static final Map<Integer, SQLException> diagnostics = new ConcurrentHashMap<>();
  private static final AtomicInteger nextHandle = new AtomicInteger(1);
  /** One administrator connection per database: it keeps the database open and its catalog true. */
  private static final Map<String, Connection> admins = new HashMap<>();

  /**
   * The catalog the administration bean reads. Users and privileges are kept in tables of their own
   * by the administrator (see SYNC), as H2 shows other users and rights to administrators only.
   */
  private static final String[] CATALOG = {
    "CREATE ROLE DDL", "CREATE ROLE ADMIN", "CREATE ROLE DBA", "CREATE ROLE RESOURCE",
    "CREATE SCHEMA STANDIN",
    "CREATE TABLE STANDIN.USERS(USERNAME VARCHAR PRIMARY KEY, CREATED TIMESTAMP)",
    "CREATE TABLE STANDIN.PRIVILEGES(GTYPE INT, GRANTEE VARCHAR, SCHEMA_NAME VARCHAR, TABLE_NAME VARCHAR)",
    "CREATE VIEW POL__USERS AS SELECT USERNAME, USERNAME POL_REF, CREATED FROM STANDIN.USERS",
    "CREATE VIEW ALL_USERS AS SELECT USERNAME, POL_REF, CREATED FROM POL__USERS",
    "CREATE VIEW ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
      + " WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'STANDIN')",
    "CREATE VIEW ALL_PRIVILEGES(\"GType\", \"Grantee1\", \"Schema\", \"Table\") AS"
      + " SELECT GTYPE, GRANTEE, SCHEMA_NAME, TABLE_NAME FROM STANDIN.PRIVILEGES",
    "GRANT SELECT ON POL__USERS, ALL_USERS, ALL_TABLES, ALL_PRIVILEGES TO PUBLIC"
  };

  /**
   * Makes the catalog true again after a statement on users, rights or tables: each user with its
   * creation time, and each right as a grant type, 1 to 4 for SELECT, DELETE, INSERT and UPDATE
   * on a table, 6 to 9 for the roles DDL, ADMIN, DBA and RESOURCE.
   */
  private static final String[] SYNC = {
    "DELETE FROM STANDIN.USERS WHERE USERNAME NOT IN (SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS)",
    "INSERT INTO STANDIN.USERS SELECT USER_NAME, LOCALTIMESTAMP FROM INFORMATION_SCHEMA.USERS"
      + " WHERE USER_NAME NOT IN (SELECT USERNAME FROM STANDIN.USERS)",
    "DELETE FROM STANDIN.PRIVILEGES",
    "INSERT INTO STANDIN.PRIVILEGES SELECT P.GTYPE, R.GRANTEE, R.TABLE_SCHEMA, R.TABLE_NAME"
      + " FROM INFORMATION_SCHEMA.RIGHTS R, (VALUES (1, 'SELECT'), (2, 'DELETE'), (3, 'INSERT'), (4, 'UPDATE')) P(GTYPE, RIGHT_NAME)"
      + " WHERE R.RIGHTS LIKE '%' || P.RIGHT_NAME || '%'",
    "INSERT INTO STANDIN.PRIVILEGES SELECT 6 + LOCATE(GRANTEDROLE, 'DDL ADMIN DBA RESOURCE') / 4, GRANTEE, NULL, NULL"
      + " FROM INFORMATION_SCHEMA.RIGHTS WHERE GRANTEDROLE IN ('DDL', 'ADMIN', 'DBA', 'RESOURCE')"
  };

  /** The statements that give a user holding DBA the rights SYSTEM has, or take them back. */
  private static final String DBA_RIGHTS =
    "SELECT 'ALTER USER ' || QUOTE_IDENT(USER_NAME) || ' ADMIN ' || (NOT IS_ADMIN) FROM INFORMATION_SCHEMA.USERS"
      + " WHERE USER_NAME <> 'SYSTEM'"
      + " AND IS_ADMIN <> (USER_NAME IN (SELECT GRANTEE FROM INFORMATION_SCHEMA.RIGHTS WHERE GRANTEDROLE = 'DBA'))";

  private static final Pattern CHANGES_CATALOG =
    Pattern.compile("(?is)\\s*(create\\s+user|drop\\s+(user|table)|grant|revoke)\\s.*");
  private static final Pattern ALTER_USER =
    Pattern.compile("(?is)\\s*alter\\s+user\\s+(\"(?:[^\"]|\"\")*\"|\\S+)\\s+identified\\s+by\\s+\"((?:[^\"]|\"\")*)\"\\s*");
  /** H2 takes the role name RESOURCE unquoted as a statement that does nothing. */
  private static final Pattern RESOURCE_ROLE =
    Pattern.compile("(?is)(\\s*(?:grant|revoke)\\s+)resource(\\s+(?:to|from)\\s.*)");
  /** A quoted identifier, or a string literal, which may hold one. */
  private static final Pattern QUOTED = Pattern.compile("\"(?:[^\"]|\"\")*\"|'(?:[^']|'')*'");
  private static final Pattern OUTER_JOIN =
    Pattern.compile("(?is)(select\\s.*?\\sfrom\\s+)(\\w+\\s+(\\w+))\\s*,\\s*(\\w+\\s+\\w+)\\s+where\\s+(.*?)\\s*(order\\s+by\\s.*)?");

  // ---------------------------------------------------------------- handles and diagnostics

  private static int newHandle(Object o)
  {
    int h = nextHandle.getAndIncrement();
    handles.put(h, o);
    return h;
  }

  static <T> T get(int handle, Class<T> kind) throws SQLException
  {
    Object o = handles.get(handle);
    if (!kind.isInstance(o))
      throw new InvalidHandle(handle);
    return kind.cast(o);
  }

  private static Stmt stmt(int hstmt) throws SQLException
  {
    return get(hstmt, Stmt.class);
  }

  /** The connection of a handle, which must be connected. */
  private static Connection db(int hdbc) throws SQLException
  {
    Conn c = get(hdbc, Conn.class);
    if (c.db == null)
      throw new SQLException("Connection not open", "08003");
    return c.db;
  }

  /** Keeps the error or warning of the last call on a handle, until error() takes it. */
  public static void setDiagnostic(int handle, SQLException e)
  {
    diagnostics.put(handle, e);
  }

  /** Each call on a handle starts with no diagnostic. */
  public static void clearDiagnostic(int handle)
  {
    diagnostics.remove(handle);
  }

  /** Takes the diagnostic of the statement, else of the connection, else of the environment. */
  public static SQLException error(int henv, int hdbc, int hstmt)
  {
    return diagnostics.remove(hstmt != 0 ? hstmt : hdbc != 0 ? hdbc : henv);
  }

  // ---------------------------------------------------------------- environment and connection

  public static int allocEnv()
  {
    return newHandle(new Env());
  }

  public static void freeEnv(int henv) throws SQLException
  {
    get(henv, Env.class);
    handles.remove(henv);
  }

  public static int allocConnect(int henv) throws SQLException
  {
    get(henv, Env.class);
    return newHandle(new Conn());
  }

  /** Reads the connect string's DSN (or DATABASE), UID and PWD; user and password go upper case. */
  public static void driverConnect(int hdbc, String connectString) throws SQLException
  {
    Conn c = get(hdbc, Conn.class);
    Map<String, String> keys = new HashMap<>();
    for (String pair : connectString.split(";"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
        keys.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1));
    }
    String dsn = keys.getOrDefault("DSN", keys.get("DATABASE"));
    if (dsn == null || dsn.isEmpty())
      throw new SQLException("Data source name not found", "IM002");
    String user = keys.getOrDefault("UID", "").toUpperCase();
    String url = "jdbc:h2:mem:" + dsn;
    synchronized (admins)
    {
      if (!admins.containsKey(dsn))
      {
        Connection admin = DriverManager.getConnection(url + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "SYSTEM", "MANAGER");
        try (Statement st = admin.createStatement())
        {
          for (String sql : CATALOG)
            st.execute(sql);
        }
        admins.put(dsn, admin);
        syncCatalog(dsn);
      }
    }
    c.db = DriverManager.getConnection(url, user, keys.getOrDefault("PWD", "").toUpperCase());
    c.dsn = dsn;
    c.user = user;
  }

  private static void syncCatalog(String dsn) throws SQLException
  {
    synchronized (admins)
    {
      try (Statement st = admins.get(dsn).createStatement())
      {
        for (String sql : SYNC)
          st.execute(sql);
        List<String> rights = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(DBA_RIGHTS))
        {
          while (rs.next())
            rights.add(rs.getString(1));
        }
        for (String sql : rights)
          st.execute(sql);
      }
    }
  }

  /** Closes the connection with its statements and lobs. */
  public static void disconnect(int hdbc) throws SQLException
  {
    Conn c = get(hdbc, Conn.class);
    for (Map.Entry<Integer, Object> e : handles.entrySet())
    {
      Object o = e.getValue();
      if ((o instanceof Stmt && ((Stmt) o).hdbc == hdbc) || (o instanceof Lob && ((Lob) o).hdbc == hdbc))
        handles.remove(e.getKey());
    }
    if (c.db != null)
      c.db.close();
    c.db = null;
  }

  public static void freeConnect(int hdbc) throws SQLException
  {
    if (get(hdbc, Conn.class).db != null)
      disconnect(hdbc);
    handles.remove(hdbc);
  }

  /** The data source name and the user of a connected handle, for the server's status. */
  static String[] describe(int hdbc)
  {
    Object o = handles.get(hdbc);
    return (o instanceof Conn && ((Conn) o).db != null) ? new String[] {((Conn) o).user, ((Conn) o).dsn} : null;
  }

  /** 0 commits, 1 rolls back. */
  public static void transact(int hdbc, int action) throws SQLException
  {
    if (action == 0)
      db(hdbc).commit();
    else
      db(hdbc).rollback();
  }

  /** 101 read-only and 102 autocommit are Boolean, 108 isolation Integer, 109 catalog String. */
  public static Object getConnectOption(int hdbc, int option) throws SQLException
  {
    Connection db = db(hdbc);
    switch (option)
    {
      case 101:
        return get(hdbc, Conn.class).readOnly;
      case 102:
        return db.getAutoCommit();
      case 108:
        return db.getTransactionIsolation();
      case 109:
        return db.getCatalog();
      default:
        throw new SQLException("Option type out of range", "S1092");
    }
  }

  public static void setConnectOption(int hdbc, int option, Object value) throws SQLException
  {
    Connection db = db(hdbc);
    switch (option)
    {
      case 101:
        get(hdbc, Conn.class).readOnly = (Boolean) value;
        break;
      case 102:
        db.setAutoCommit((Boolean) value);
        break;
      case 108:
        db.setTransactionIsolation((Integer) value);
        break;
      case 109:
        db.setCatalog((String) value);
        break;
      default:
        throw new SQLException("Option type out of range", "S1092");
    }
  }

  public static String nativeSql(int hdbc, String sql) throws SQLException
  {
    return db(hdbc).nativeSQL(sql);
  }

  /**
   * The SQLGetInfo answers: Integer, Short, Boolean or String by the type's group, as the
   * embedded connection reads them.
   */
  public static Object getInfo(int hdbc, int type) throws SQLException
  {
    Conn c = get(hdbc, Conn.class);
    DatabaseMetaData md = db(hdbc).getMetaData();
    switch (type)
    {
      case 16:
        return c.dsn;
      case 17:
        return md.getDatabaseProductName();
      case 18:
        return md.getDatabaseProductVersion();
      case 47:
        return c.user;
      case 89:
        return md.getSQLKeywords();
      case 14:
        return md.getSearchStringEscape();
      case 29:
        return md.getIdentifierQuoteString();
      case 26:
        return md.getDefaultTransactionIsolation();
      default:
        Object answer = INFO.get(type);
        if (answer == null)
          throw new SQLException("Information type out of range", "S1096");
        return answer;
    }
  }

  private static final Map<Integer, Object> INFO = new HashMap<>();

  static
  {
    Object[] answers = {
      0, 0, 1, 0, 30, 128, 31, 128, 32, 128, 33, 128, 34, 128, 35, 128, 48, 1, 49, 12583456,
      50, 97659, 51, 7, 52, 32670, 53, 29183, 54, 261631, 55, 29183, 56, 0, 57, 261631, 58, 29183,
      59, 29183, 60, 29183, 61, 29183, 62, 0, 63, 29183, 64, 29183, 65, 29183, 66, 261631,
      67, 261631, 68, 29183, 69, 261631, 70, 0, 71, 261631, 72, 15, 80, 7, 86, 3, 91, 29, 92, 29,
      95, 31, 96, 3, 97, 0, 98, 16, 99, 0, 100, 0, 101, 254, 102, 1024, 104, 0, 105, 0, 106, 0,
      107, 128, 112, 0,
      15, (short) 1, 22, (short) 0, 23, (short) 2, 46, (short) 2, 74, (short) 1, 75, (short) 1,
      84, (short) 2, 85, (short) 1, 88, (short) 2, 93, (short) 3, 114, (short) 1,
      19, true, 20, true, 21, false, 25, false, 36, true, 37, true, 73, false, 87, true, 90, true,
      103, false, 113, true,
      38, "Y", 39, "Schema", 40, "", 41, ".", 42, "", 94, "$"
    };
    for (int i = 0; i < answers.length; i += 2)
      INFO.put((Integer) answers[i], answers[i + 1]);
  }

  // ---------------------------------------------------------------- statements

  public static int allocStmt(int hdbc) throws SQLException
  {
    Stmt s = new Stmt();
    s.hdbc = hdbc;
    s.conn = get(hdbc, Conn.class);
    db(hdbc);
    return newHandle(s);
  }

  /** 0 closes the cursor, 1 drops the statement, 2 unbinds the columns, 3 resets the parameters. */
  public static void freeStmt(int hstmt, int option) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (option == 0 || option == 1)
      closeCursor(s);
    if (option == 1)
    {
      if (s.st != null)
        s.st.close();
      handles.remove(hstmt);
    }
    else if (option == 3)
      Arrays.fill(s.params, null);
  }

  private static void closeCursor(Stmt s) throws SQLException
  {
    if (s.rs != null)
      s.rs.close();
    s.rs = null;
    s.updateCount = -1;
  }

  private static void applyOptions(Stmt s) throws SQLException
  {
    s.st.setQueryTimeout(s.timeout);
    s.st.setMaxRows(s.maxRows);
    s.st.setMaxFieldSize(s.maxLength);
    s.st.setEscapeProcessing(!s.noScan);
  }

  public static void execDirect(int hstmt, String sql) throws SQLException
  {
    Stmt s = stmt(hstmt);
    closeCursor(s);
    if (s.st != null)
      s.st.close();
    s.st = s.conn.db.createStatement();
    applyOptions(s);
    String run = rewrite(sql);
    results(s, s.st.execute(run));
    if (CHANGES_CATALOG.matcher(run).matches())
      syncCatalog(s.conn.dsn);
  }

  private static void results(Stmt s, boolean query) throws SQLException
  {
    s.rs = query ? s.st.getResultSet() : null;
    s.updateCount = query ? -1 : s.st.getUpdateCount();
    s.readCol = 0;
  }

  /**
   * Turns the forms of the administration bean's SQL that H2 does not take into H2's: a password
   * change, a grant or revoke of the role RESOURCE, and a join of two tables written with Oracle's
   * (+), which becomes a left join. A quoted identifier with no character is refused.
   */
  static String rewrite(String sql) throws SQLException
  {
    for (Matcher q = QUOTED.matcher(sql); q.find(); )
      if (q.group().equals("\"\""))
        throw new SQLException("Zero-length delimited identifier", "42000");
    Matcher m = ALTER_USER.matcher(sql);
    if (m.matches())
      return "ALTER USER " + m.group(1) + " SET PASSWORD '" + m.group(2).replace("\"\"", "\"").replace("'", "''") + "'";
    m = RESOURCE_ROLE.matcher(sql);
    if (m.matches())
      return m.group(1) + "\"RESOURCE\"" + m.group(2);
    m = OUTER_JOIN.matcher(sql);
    if (sql.contains("(+)") && m.matches())
      return m.group(1) + m.group(4) + " LEFT JOIN " + m.group(2) + " ON " + m.group(5).replace("(+)", "")
        + (m.group(6) == null ? "" : " " + m.group(6));
    return sql;
  }

  /** Calls (in the {call ..} escape or plain) are prepared as callable statements. */
  public static void prepare(int hstmt, String sql) throws SQLException
  {
    Stmt s = stmt(hstmt);
    closeCursor(s);
    if (s.st != null)
      s.st.close();
    String run = rewrite(sql);
    String head = run.trim().toLowerCase();
    s.st = (head.startsWith("{") || head.startsWith("call")) ? s.conn.db.prepareCall(run) : s.conn.db.prepareStatement(run);
    int n = ((PreparedStatement) s.st).getParameterMetaData().getParameterCount();
    s.changesCatalog = CHANGES_CATALOG.matcher(run).matches();
    s.params = new Object[n + 1];
    s.inTypes = new int[n + 1];
    s.outTypes = new int[n + 1];
    s.binary = new boolean[n + 1];
  }

  public static int numParams(int hstmt) throws SQLException
  {
    return stmt(hstmt).params.length - 1;
  }

  /** The parameter's ODBC SQL type, size, decimal digits and nullability. */
  public static int[] describeParam(int hstmt, int param) throws SQLException
  {
    ParameterMetaData md = ((PreparedStatement) stmt(hstmt).st).getParameterMetaData();
    return new int[] {odbcType(md.getParameterType(param)), md.getPrecision(param), md.getScale(param), md.isNullable(param)};
  }

  /**
   * Sets an input value (null for NULL, DATA_AT_EXEC for one sent later in pieces, as bytes when
   * binary, else as characters), converted at execute to the java.sql.Types type jdbcType unless
   * that is 0.
   */
  public static void setParam(int hstmt, int param, Object value, boolean binary, int jdbcType) throws SQLException
  {
    Stmt s = stmt(hstmt);
    checkParam(s, param);
    s.params[param] = value;
    s.binary[param] = binary;
    s.inTypes[param] = jdbcType;
  }

  /** Makes a parameter OUT (or IN OUT, when it is also set) of the given java.sql.Types type. */
  public static void registerOut(int hstmt, int param, int jdbcType) throws SQLException
  {
    Stmt s = stmt(hstmt);
    checkParam(s, param);
    if (!(s.st instanceof CallableStatement))
      throw new SQLException("Invalid parameter type", "S1105");
    s.outTypes[param] = jdbcType;
  }

  private static void checkParam(Stmt s, int param) throws SQLException
  {
    if (param < 1 || param >= s.params.length)
      throw new SQLException("Invalid parameter number", "S1093");
  }

  /** Runs a prepared statement; false when parameters are still to be sent (see paramData). */
  public static boolean execute(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (!(s.st instanceof PreparedStatement))
      throw new SQLException("Function sequence error", "S1010");
    s.putParam = 0;
    s.putValues = Arrays.asList(s.params).contains(DATA_AT_EXEC) ? new Object[s.params.length] : null;
    if (s.putValues != null)
      return false;
    run(s);
    return true;
  }

  private static void run(Stmt s) throws SQLException
  {
    closeCursor(s);
    PreparedStatement ps = (PreparedStatement) s.st;
    applyOptions(s);
    for (int i = 1; i < s.params.length; i++)
    {
      if (s.outTypes[i] != 0)
        ((CallableStatement) ps).registerOutParameter(i, s.outTypes[i]);
      Object value = (s.params[i] == DATA_AT_EXEC) ? s.putValues[i] : s.params[i];
      if (s.inTypes[i] != 0)
        ps.setObject(i, value, s.inTypes[i]);
      else if (s.outTypes[i] == 0 || value != null)
        ps.setObject(i, value);
    }
    results(s, ps.execute());
    if (s.changesCatalog)
      syncCatalog(s.conn.dsn);
  }

  /**
   * Ends the piece-wise value being sent, if any, and names the next parameter to send (1-based);
   * when none is left it runs the statement and returns 0. Only an execute that waits for data
   * takes it.
   */
  public static int paramData(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (s.putValues == null)
      throw new SQLException("Function sequence error", "S1010");
    if (s.putParam != 0)
    {
      byte[] data = s.putData.toByteArray();
      s.putValues[s.putParam] = s.binary[s.putParam] ? data : new String(data, StandardCharsets.ISO_8859_1);
    }
    for (int i = s.putParam + 1; i < s.params.length; i++)
      if (s.params[i] == DATA_AT_EXEC)
      {
        s.putParam = i;
        s.putData = new ByteArrayOutputStream();
        return i;
      }
    s.putParam = 0;
    run(s);
    s.putValues = null;
    return 0;
  }

  /** Characters go as latin1 bytes. */
  public static void putData(int hstmt, byte[] data) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (s.putParam == 0)
      throw new SQLException("Function sequence error", "S1010");
    s.putData.write(data, 0, data.length);
  }

  /** The value of an OUT parameter after execute, null when NULL. */
  public static Object getOutParam(int hstmt, int param) throws SQLException
  {
    Stmt s = stmt(hstmt);
    checkParam(s, param);
    if (s.outTypes[param] == 0)
      throw new SQLException("Invalid parameter type", "S1105");
    return ((CallableStatement) s.st).getObject(param);
  }

  public static int rowCount(int hstmt) throws SQLException
  {
    return stmt(hstmt).updateCount;
  }

  public static boolean moreResults(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (s.st == null)
      return false;
    boolean query = s.st.getMoreResults();
    results(s, query);
    return query || s.updateCount != -1;
  }

  public static void cancel(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (s.st != null)
      s.st.cancel();
  }

  public static String getCursorName(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    return s.cursorName != null ? s.cursorName : "SQL_CUR" + hstmt;
  }

  public static void setCursorName(int hstmt, String name) throws SQLException
  {
    stmt(hstmt).cursorName = name;
  }

  /** 0 query timeout, 1 max rows, 2 no scan (Boolean), 3 max length. */
  public static Object getStmtOption(int hstmt, int option) throws SQLException
  {
    Stmt s = stmt(hstmt);
    switch (option)
    {
      case 0:
        return s.timeout;
      case 1:
        return s.maxRows;
      case 2:
        return s.noScan;
      case 3:
        return s.maxLength;
      default:
        throw new SQLException("Option type out of range", "S1092");
    }
  }

  public static void setStmtOption(int hstmt, int option, Object value) throws SQLException
  {
    Stmt s = stmt(hstmt);
    switch (option)
    {
      case 0:
        s.timeout = (Integer) value;
        break;
      case 1:
        s.maxRows = (Integer) value;
        break;
      case 2:
        s.noScan = (Boolean) value;
        break;
      case 3:
        s.maxLength = (Integer) value;
        break;
      default:
        throw new SQLException("Option type out of range", "S1092");
    }
  }

  // ---------------------------------------------------------------- results

  private static ResultSet cursor(Stmt s) throws SQLException
  {
    if (s.rs == null)
      throw new SQLException("Invalid cursor state", "24000");
    return s.rs;
  }

  public static int numResultCols(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    return s.rs == null ? 0 : s.rs.getMetaData().getColumnCount();
  }

  public static boolean fetch(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.readCol = 0;
    return cursor(s).next();
  }

  /**
   * A column attribute by its SQL_COLUMN_* code: Strings for 1 and 14 to 18, Booleans for 8 to
   * 12, Integers otherwise.
   */
  public static Object colAttribute(int hstmt, int column, int field) throws SQLException
  {
    ResultSet rs = cursor(stmt(hstmt));
    ResultSetMetaData md = rs.getMetaData();
    switch (field)
    {
      case 0:
        return md.getColumnCount();
      case 1:
      case 18:
        return md.getColumnLabel(column);
      case 2:
        return odbcType(md.getColumnType(column));
      case 3:
      case 4:
        return md.getPrecision(column);
      case 5:
        // A decimal floating point column has no scale of its own: that of the current value counts.
        if (md.getColumnTypeName(column).equals("DECFLOAT") && rs.getRow() > 0 && rs.getBigDecimal(column) != null)
          return rs.getBigDecimal(column).scale();
        return md.getScale(column);
      case 6:
        return md.getColumnDisplaySize(column);
      case 7:
        return md.isNullable(column);
      case 8:
        return !md.isSigned(column);
      case 9:
        return md.isCurrency(column);
      case 10:
        return md.isWritable(column);
      case 11:
        return md.isAutoIncrement(column);
      case 12:
        return md.isCaseSensitive(column);
      case 13:
        return md.isSearchable(column) ? 3 : 0;
      case 14:
        return md.getColumnTypeName(column);
      case 15:
        return md.getTableName(column);
      case 16:
        return md.getSchemaName(column);
      case 17:
        return md.getCatalogName(column);
      default:
        throw new SQLException("Descriptor type out of range", "S1091");
    }
  }

  /** ODBC 2 SQL types are JDBC's but for dates and times, lobs (-401, -402) and the newer types. */
  static int odbcType(int jdbcType)
  {
    switch (jdbcType)
    {
      case Types.DATE:
        return 9;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE:
        return 10;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return 11;
      case Types.BLOB:
        return -401;
      case Types.CLOB:
      case Types.NCLOB:
        return -402;
      case Types.BOOLEAN:
        return -7;
      case Types.NCHAR:
        return 1;
      case Types.CHAR: case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT:
      case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.VARCHAR: case Types.LONGVARCHAR:
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BIGINT:
      case Types.TINYINT: case Types.BIT:
        return jdbcType;
      default:
        return Types.VARCHAR;
    }
  }

  /**
   * The current row's column in an ODBC 2 C type, whole: 1 String, -2 byte[], 4 Integer (a new
   * lob locator for a lob column), 5 Short, -6 Byte, -7 Boolean, 7 Float, 8 Double, 9 Date,
   * 10 Time, 11 Timestamp; null when NULL.
   */
  public static Object getData(int hstmt, int column, int cType) throws SQLException
  {
    Stmt s = stmt(hstmt);
    ResultSet rs = cursor(s);
    Object value;
    switch (cType)
    {
      case 1:
        value = rs.getString(column);
        break;
      case -2:
        value = rs.getBytes(column);
        break;
      case 4:
        int type = rs.getMetaData().getColumnType(column);
        if (type == Types.BLOB || type == Types.CLOB)
        {
          byte[] data = (type == Types.BLOB) ? rs.getBytes(column) : latin1(rs.getString(column));
          if (data == null)
            return null;
          Lob lob = new Lob();
          lob.hdbc = s.hdbc;
          lob.data = data;
          return newHandle(lob);
        }
        value = rs.getInt(column);
        break;
      case 5:
        value = rs.getShort(column);
        break;
      case -6:
        value = rs.getByte(column);
        break;
      case -7:
        value = rs.getBoolean(column);
        break;
      case 7:
        value = rs.getFloat(column);
        break;
      case 8:
        value = rs.getDouble(column);
        break;
      case 9:
        value = rs.getDate(column);
        break;
      case 10:
        value = rs.getTime(column);
        break;
      case 11:
        value = rs.getTimestamp(column);
        break;
      default:
        throw new SQLException("Program type out of range", "S1003");
    }
    return rs.wasNull() ? null : value;
  }

  /**
   * The next piece, at most max characters or bytes, of a column of the current row; the next call
   * on the same column goes on where this one stopped. A NULL value gives remaining -1; a value
   * already read to its end gives null (no data).
   */
  public static Piece getPiece(int hstmt, int column, boolean binary, int max) throws SQLException
  {
    Stmt s = stmt(hstmt);
    if (s.readCol != column)
    {
      s.readValue = getData(hstmt, column, binary ? -2 : 1);
      s.readCol = column;
      s.readOffset = 0;
      s.readDone = false;
    }
    if (s.readDone)
      return null;
    if (s.readValue == null)
    {
      s.readDone = true;
      return new Piece(-1, null);
    }
    int length = binary ? ((byte[]) s.readValue).length : ((String) s.readValue).length();
    int n = Math.max(0, Math.min(max, length - s.readOffset));
    Object data = binary ? Arrays.copyOfRange((byte[]) s.readValue, s.readOffset, s.readOffset + n)
                         : ((String) s.readValue).substring(s.readOffset, s.readOffset + n);
    Piece p = new Piece(length - s.readOffset, data);
    s.readOffset += n;
    s.readDone = s.readOffset >= length;
    return p;
  }

  // ---------------------------------------------------------------- catalog

  private static DatabaseMetaData catalog(Stmt s) throws SQLException
  {
    closeCursor(s);
    return s.conn.db.getMetaData();
  }

  /** The table types come as a list such as 'TABLE','VIEW'. */
  public static void tables(int hstmt, String cat, String schema, String table, String types) throws SQLException
  {
    Stmt s = stmt(hstmt);
    String[] kinds = (types == null || types.isEmpty()) ? null : types.replace("'", "").split("\\s*,\\s*");
    s.rs = catalog(s).getTables(cat, schema, table, kinds);
  }

  public static void columns(int hstmt, String cat, String schema, String table, String column) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getColumns(cat, schema, table, column);
  }

  public static void primaryKeys(int hstmt, String cat, String schema, String table) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getPrimaryKeys(cat, schema, table);
  }

  /** The keys between two tables, or those of one side when the other is not named. */
  public static void foreignKeys(int hstmt, String pcat, String pschema, String ptable, String fcat, String fschema, String ftable) throws SQLException
  {
    Stmt s = stmt(hstmt);
    DatabaseMetaData md = catalog(s);
    if (ptable == null || ptable.isEmpty())
      s.rs = md.getImportedKeys(fcat, fschema, ftable);
    else if (ftable == null || ftable.isEmpty())
      s.rs = md.getExportedKeys(pcat, pschema, ptable);
    else
      s.rs = md.getCrossReference(pcat, pschema, ptable, fcat, fschema, ftable);
  }

  public static void procedures(int hstmt, String cat, String schema, String proc) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getProcedures(cat, schema, proc);
  }

  public static void procedureColumns(int hstmt, String cat, String schema, String proc, String column) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getProcedureColumns(cat, schema, proc, column);
  }

  /** Identifier type 1 asks for the best row identifier, 2 for the columns a change updates. */
  public static void specialColumns(int hstmt, int identifierType, String cat, String schema, String table, int scope, boolean nullable) throws SQLException
  {
    Stmt s = stmt(hstmt);
    DatabaseMetaData md = catalog(s);
    s.rs = (identifierType == 1) ? md.getBestRowIdentifier(cat, schema, table, scope, nullable) : md.getVersionColumns(cat, schema, table);
  }

  public static void statistics(int hstmt, String cat, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getIndexInfo(cat, schema, table, unique, approximate);
  }

  public static void tablePrivileges(int hstmt, String cat, String schema, String table) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getTablePrivileges(cat, schema, table);
  }

  public static void columnPrivileges(int hstmt, String cat, String schema, String table, String column) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getColumnPrivileges(cat, schema, table, column);
  }

  public static void typeInfo(int hstmt) throws SQLException
  {
    Stmt s = stmt(hstmt);
    s.rs = catalog(s).getTypeInfo();
  }

  // ---------------------------------------------------------------- lobs

  public static int newLob(int hdbc) throws SQLException
  {
    db(hdbc);
    Lob lob = new Lob();
    lob.hdbc = hdbc;
    return newHandle(lob);
  }

  public static int lobSize(int locator) throws SQLException
  {
    return get(locator, Lob.class).data.length;
  }

  /** At most length bytes from the 0-based offset on. */
  public static byte[] lobRead(int locator, int offset, int length) throws SQLException
  {
    byte[] data = get(locator, Lob.class).data;
    int from = Math.min(offset, data.length);
    return Arrays.copyOfRange(data, from, Math.min(data.length, from + length));
  }

  /** Writes from the 0-based offset on, growing the lob; returns the count written. */
  public static int lobWrite(int locator, int offset, byte[] bytes) throws SQLException
  {
    Lob lob = get(locator, Lob.class);
    if (offset > lob.data.length)
      throw new SQLException("Invalid lob offset " + offset, "S1009");
    if (offset + bytes.length > lob.data.length)
      lob.data = Arrays.copyOf(lob.data, offset + bytes.length);
    System.arraycopy(bytes, 0, lob.data, offset, bytes.length);
    return bytes.length;
  }

  /** The value a lob locator stands for as a parameter: bytes for a BLOB, text for a CLOB. */
  public static Object lobValue(int locator, boolean clob) throws SQLException
  {
    byte[] data = get(locator, Lob.class).data;
    return clob ? new String(data, StandardCharsets.ISO_8859_1) : data;
  }

  static byte[] latin1(String s)
  {
    return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** A handle is connected, for the object-access connection the engine hands out. */
  public static void checkConnected(int hdbc) throws SQLException
  {
    db(hdbc);
  }
}
