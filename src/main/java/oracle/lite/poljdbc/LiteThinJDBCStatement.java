package oracle.lite.poljdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

/**
 * Statement over the thin protocol. Every server call locks the connection's lt_req and then its
 * lt_res, sends the request with the statement handle first, reads the reply's payload for status
 * 0 or 1, and then handles the status: -1 fetches and throws the server's error, 1 appends its
 * warning, -2 reports an invalid handle.
 */
class LiteThinJDBCStatement implements LiteJDBCStmt
{
  protected LiteThinJDBCConnection conn;
  protected int jhdbc;
  protected int jhstmt;
  protected LiteThinRequest lt_req;
  protected LiteThinResult lt_res;
  /**
   * Column count of the last execution, refreshed by LiteThinJDBCResultSet.getColumnCount.
   */
  int numResultColumns = 0;
  private SQLWarning warning;

  LiteThinJDBCStatement(LiteThinJDBCConnection conn) throws SQLException
  {
    this.conn = conn;
    jhdbc = conn.getConnectionHdl();
    lt_req = conn.getRequestObject();
    lt_res = conn.getResultObject();
    jhstmt = thinAllocStmt();
  }

  public void appendWarning(SQLWarning t)
  {
    if (warning != null)
    {
      SQLWarning a = warning;
      while (a.getNextWarning() != null)
        a = a.getNextWarning();
      a.setNextWarning(t);
    }
    else
    {
      warning = t;
    }
  }

  public void clearWarnings()
  {
    warning = null;
  }

  public SQLWarning getWarnings()
  {
    return warning;
  }

  LiteThinJDBCConnection getConnection()
  {
    return conn;
  }

  int getConnectionHdl()
  {
    return jhdbc;
  }

  int getStatementHdl()
  {
    return jhstmt;
  }

  /**
   * No columns are bound to the statement: result sets read each value with GetData.
   */
  Vector getBindColList()
  {
    return null;
  }

  /**
   * Sends a request whose first argument is a handle, and reads the reply. The caller holds lt_req
   * and lt_res, reads the payload, then calls checkStatus.
   */
  protected short thinCall(short op, Vector args, String name) throws SQLException
  {
    if (((Integer) args.elementAt(0)).intValue() == 0)
      POLJDBCErrMsg.throwSQLException(3, name + ": Invalid Statement Handle");
    try
    {
      if (!lt_req.prepareRequest(op, args))
        POLJDBCErrMsg.throwSQLException(3, name + ": Prepare Request Failed");
      lt_req.sendRequest();
    }
    catch (IOException e)
    {
      POLJDBCErrMsg.throwSQLException(3, name + ": Request Communication Failed");
    }
    try
    {
      lt_res.readResult();
    }
    catch (IOException e)
    {
      POLJDBCErrMsg.throwSQLException(3, name + ": Result Communication Failed");
    }
    return lt_res.getStatus();
  }

  protected void checkStatus(short status, String name) throws SQLException
  {
    switch (status)
    {
      case -2:
        POLJDBCErrMsg.throwSQLException(3, name + ": Invalid Handle");
      case -1:
        conn.thinSQLError(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt);
        break;
      case 1:
        appendWarning(conn.thinSQLWarning(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt));
        break;
      case 2:
        throw new SQLException(name + ": Still Executing");
    }
  }

  /**
   * A call whose reply carries nothing but its status.
   */
  private short thinVoidCall(short op, Vector args, String name) throws SQLException
  {
    short status;
    synchronized (lt_req)
    {
      synchronized (lt_res)
      {
        status = thinCall(op, args, name);
        checkStatus(status, name);
      }
    }
    return status;
  }

  /**
   * A call whose reply carries one int (size 4) or one short (size 2).
   */
  private int thinNumberCall(short op, Vector args, int size, String name) throws SQLException
  {
    int value = 0;
    synchronized (lt_req)
    {
      synchronized (lt_res)
      {
        short status = thinCall(op, args, name);
        try
        {
          if (status == 0 || status == 1)
            value = (size == 4) ? lt_res.getInt() : lt_res.getShort();
        }
        catch (IOException e)
        {
          POLJDBCErrMsg.throwSQLException(3, name + ": Result Communication Failed");
        }
        checkStatus(status, name);
      }
    }
    return value;
  }

  private Vector args(Object[] values)
  {
    Vector v = new Vector(values.length + 1);
    v.addElement(new Integer(jhstmt));
    for (int i = 0; i < values.length; i++)
      v.addElement(values[i]);
    return v;
  }

  private int thinAllocStmt() throws SQLException
  {
    Vector inputs = new Vector(1);
    inputs.addElement(new Integer(jhdbc));
    return thinNumberCall((short) 3, inputs, 4, "AllocStmt");
  }

  /**
   * Prepares the statement's SQL and returns the number of its parameter markers.
   */
  int thinSqlPrepare(String sql) throws SQLException
  {
    thinVoidCall((short) 40, args(new Object[] {sql}), "Prepare");
    return thinNumberCall((short) 36, args(new Object[0]), 2, "NumParams");
  }

  /**
   * Runs the prepared statement with the given arguments (the handle, then the binders of the input
   * parameters). On success the reply holds the result column count, then the value of each OUT
   * and IN OUT parameter of binders, read back into its binder. Returns true when the statement
   * gave a result set; false also when the server needs data at execution (status 99).
   */
  boolean thinExecute(Vector fnArgs, Vector binders) throws SQLException
  {
    short status;
    synchronized (lt_req)
    {
      synchronized (lt_res)
      {
        status = thinCall((short) 20, fnArgs, "Execute");
        if (status == 0 || status == 1)
        {
          try
          {
            numResultColumns = lt_res.getShort();
            for (int i = 0; binders != null && i < binders.size(); i++)
            {
              Binder b = (Binder) binders.elementAt(i);
              if (b != null && (b.getParamType() == 2 || b.getParamType() == 4))
                lt_res.readData(b, (short) 2);
            }
          }
          catch (IOException e)
          {
            POLJDBCErrMsg.throwSQLException(3, "Execute: Unable to read output parameter value");
          }
        }
        checkStatus(status, "Execute");
      }
    }
    return status != 99 && numResultColumns > 0;
  }

  int thinNumResultCols() throws SQLException
  {
    return thinNumberCall((short) 37, args(new Object[0]), 2, "NumResultCols");
  }

  public void cancel() throws SQLException
  {
    thinVoidCall((short) 7, args(new Object[0]), "Cancel");
  }

  public void executeDirect(String parmSqlStatement) throws SQLException
  {
    thinVoidCall((short) 19, args(new Object[] {parmSqlStatement}), "ExecDirect");
  }

  /**
   * Option 1 drops the statement and its handle; after that, this method does nothing.
   */
  public void freeStmt(short parmOption) throws SQLException
  {
    if (jhstmt != 0)
    {
      thinVoidCall((short) 26, args(new Object[] {new Short(parmOption)}), "FreeStmt");
      if (parmOption == 1)
        jhstmt = 0;
    }
  }

  public void getColumnPrivileges(String parmCatalog, String parmSchema, String parmTableName, String parmColumnPattern) throws SQLException
  {
    thinVoidCall((short) 9, args(new Object[] {parmCatalog, parmSchema, parmTableName, parmColumnPattern}), "ColumnPrivileges");
  }

  public void getColumns(String parmCatalog, String parmSchema, String parmTableName, String parmColumnPattern) throws SQLException
  {
    thinVoidCall((short) 10, args(new Object[] {parmCatalog, parmSchema, parmTableName, parmColumnPattern}), "Columns");
  }

  /**
   * The reply is an int byte count, the name, and a trailing short.
   */
  public String getCursorName() throws SQLException
  {
    String name = null;
    synchronized (lt_req)
    {
      synchronized (lt_res)
      {
        short status = thinCall((short) 28, args(new Object[0]), "GetCursorName");
        try
        {
          if (status == 0 || status == 1)
          {
            name = lt_res.getString((short) lt_res.getInt());
            lt_res.getShort();
          }
        }
        catch (IOException e)
        {
          POLJDBCErrMsg.throwSQLException(3, "GetCursorName: Result Communication Failed");
        }
        checkStatus(status, "GetCursorName");
      }
    }
    return name;
  }

  public void getForeignKeys(String parmParentCatalog, String parmParentSchema, String parmParentTable, String parmForeignCatalog, String parmForeignSchema, String parmForeignTable) throws SQLException
  {
    thinVoidCall((short) 23, args(new Object[] {parmParentCatalog, parmParentSchema, parmParentTable, parmForeignCatalog, parmForeignSchema, parmForeignTable}), "ForeignKeys");
  }

  /**
   * Only options 0, 1 and 3 can be read, all as Integer, as in the embedded statement.
   */
  public Object getOption(short parmOptionId) throws SQLException
  {
    if (parmOptionId != 0 && parmOptionId != 1 && parmOptionId != 3)
      POLJDBCErrMsg.throwSQLException(3);
    return new Integer(thinNumberCall((short) 32, args(new Object[] {new Short(parmOptionId)}), 4, "GetStmtOption"));
  }

  public void getPrimaryKeys(String parmCatalog, String parmSchema, String parmTable) throws SQLException
  {
    thinVoidCall((short) 41, args(new Object[] {parmCatalog, parmSchema, parmTable}), "PrimaryKeys");
  }

  public void getProcedureColumns(String parmCatalog, String parmSchema, String parmProcedureNamePattern, String parmColumnNamePattern) throws SQLException
  {
    thinVoidCall((short) 42, args(new Object[] {parmCatalog, parmSchema, parmProcedureNamePattern, parmColumnNamePattern}), "ProcedureColumns");
  }

  public void getProcedures(String parmCatalog, String parmSchema, String parmProcedureNamePattern) throws SQLException
  {
    thinVoidCall((short) 43, args(new Object[] {parmCatalog, parmSchema, parmProcedureNamePattern}), "Procedures");
  }

  public void getSpecialColumns(int parmIdentifierType, String parmCatalog, String parmSchema, String parmTable, int parmScope, boolean parmNullable) throws SQLException
  {
    thinVoidCall((short) 52, args(new Object[] {new Short((short) parmIdentifierType), parmCatalog, parmSchema, parmTable,
                                               new Short((short) parmScope), new Short((short) (parmNullable ? 1 : 0))}), "SpecialColumns");
  }

  /**
   * ODBC's flags: SQL_INDEX_UNIQUE is 0 and SQL_INDEX_ALL 1; SQL_QUICK is 0 and SQL_ENSURE 1.
   */
  public void getStatistics(String parmCatalog, String parmSchema, String parmTable, boolean parmUnique, boolean parmApproximate) throws SQLException
  {
    thinVoidCall((short) 53, args(new Object[] {parmCatalog, parmSchema, parmTable,
                                               new Short((short) (parmUnique ? 0 : 1)), new Short((short) (parmApproximate ? 0 : 1))}), "Statistics");
  }

  public void getTablePrivileges(String parmCatalog, String parmSchemaPattern, String parmTableNamePattern) throws SQLException
  {
    thinVoidCall((short) 54, args(new Object[] {parmCatalog, parmSchemaPattern, parmTableNamePattern}), "TablePrivileges");
  }

  public void getTables(String parmCatalog, String parmSchemaPattern, String parmTableNamePattern, String parmTableTypes) throws SQLException
  {
    thinVoidCall((short) 55, args(new Object[] {parmCatalog, parmSchemaPattern, parmTableNamePattern, parmTableTypes}), "Tables");
  }

  /**
   * Asks for every type (SQL_ALL_TYPES, 0).
   */
  public void getTypeInfo() throws SQLException
  {
    thinVoidCall((short) 33, args(new Object[] {new Short((short) 0)}), "GetTypeInfo");
  }

  /**
   * Status 100 means there is no further result.
   */
  public boolean moreResults() throws SQLException
  {
    return thinVoidCall((short) 34, args(new Object[0]), "MoreResults") != 100;
  }

  public int rowCount() throws SQLException
  {
    return thinNumberCall((short) 45, args(new Object[0]), 4, "RowCount");
  }

  public void setCursorName(String parmName) throws SQLException
  {
    thinVoidCall((short) 47, args(new Object[] {parmName}), "SetCursorName");
  }

  /**
   * Options 0, 1 and 3 take an Integer and option 2 a Boolean, sent as an int.
   */
  public void setOption(short parmOptionId, Object parmValue) throws SQLException
  {
    Integer value = null;
    switch (parmOptionId)
    {
      case 0:
      case 1:
      case 3:
        value = (Integer) parmValue;
        break;
      case 2:
        value = new Integer(((Boolean) parmValue).booleanValue() ? 1 : 0);
        break;
      default:
        POLJDBCErrMsg.throwSQLException(3);
    }
    thinVoidCall((short) 51, args(new Object[] {new Short(parmOptionId), value}), "SetStmtOption");
  }

  /**
   * Only references and handles are dropped. The server-side statement is not freed here.
   */
  protected void finalize() throws SQLException
  {
    lt_req = null;
    lt_res = null;
    conn = null;
    warning = null;
    jhdbc = 0;
    jhstmt = 0;
  }
}
