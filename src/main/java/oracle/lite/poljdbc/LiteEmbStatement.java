/*
 * Holds one native statement handle allocated on a connection's handle. It forwards execution,
 * cancel, cursor naming, catalog queries and option access to private native methods, passing both
 * handles each time. Catalog methods such as getTables return nothing themselves; they run a
 * native call on this statement's handle, and a LiteEmbResultSet built from this statement reads
 * through the same handles. freeStmt passes an option to the native free call and zeroes the
 * handle only for option 1, after which later freeStmt calls are skipped. Warnings are chained as
 * in LiteEmbJDBCConnection.
 */
package oracle.lite.poljdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * This is embedded mode implementation of LiteJDBCStmt.
 * This class provides the methods for calling executeDirect, 
 * getting list of catalog information etc.
 *
 */
class LiteEmbStatement implements LiteJDBCStmt
{
  /**
   * Copied from the connection when the statement is built, and not refreshed if the connection
   * later zeroes its own copy.
   */
  protected int jhdbc; // contains pointer to DBC handle.
  protected LiteEmbJDBCConnection conn;
  /**
   * Set by the constructor and zeroed only by freeStmt with option 1.
   */
  protected int jhstmt; // contains pointer to STMT handle.
  /**
   * Read through isClosed, which LiteEmbResultSet.close checks before calling freeStmt.
   */
  protected boolean closed = false;
  private SQLWarning warning;

  LiteEmbStatement(LiteEmbJDBCConnection connection) throws SQLException
  {
    conn = connection;
    jhdbc = conn.getConnectionHdl();
    // Allocated from the connection's handle at construction. There is no later allocation, so
    // this handle serves every call until freeStmt with option 1 zeroes it.
    jhstmt = jniAllocStmt(jhdbc);
  }

  // LiteJDBCWarning interface.
  public void appendWarning(SQLWarning warning1) throws SQLException
  {
    // Tail-append as in the connection: arrival order is kept, and warning1's own followers stay
    // attached.
    if(warning == null)
    {
      warning = warning1;
    }
    else
    {
      SQLWarning warning2 = warning;
      while(warning2.getNextWarning() != null)
      {
        warning2 = warning2.getNextWarning();
      }
      warning2.setNextWarning(warning1);
    }
  }
  
  public void cancel() throws SQLException
  {
    jniCancel(jhdbc, jhstmt);
  }

  public void clearWarnings() throws SQLException
  {
    warning = null;
  }

  /**
   * Combines prepare and execute into single service. 
   * @param parmSqlStatement The sqlStatement of type 'String' is specified.
   */
  public void executeDirect(String parmSqlStatement) throws SQLException
  {
    jniExecDirect(jhdbc, jhstmt, parmSqlStatement);
  }

  public void freeStmt(short parmOption) throws SQLException
  {
    // Once the handle is zeroed, this guard makes freeStmt do nothing, so repeated drops never
    // reach native code with a zero handle.
    if(jhstmt != 0)
    {
      jniFreeStmt(jhdbc, jhstmt, parmOption);
      // option 1 drops the statement handle
      if(parmOption == 1)
      {
        jhstmt = 0;
      }
    }
  }

  public void getColumnPrivileges(String catalog, String schema, String parmTableName, String columnPattern) throws SQLException
  {
    // Each catalog method passes its arguments through unchanged, nulls included, along with both
    // handles.
    jniSQLColumnPrivileges(jhdbc, jhstmt, catalog, schema, parmTableName, columnPattern);
  }

  public void getColumns(String parmCatalog, String parmSchema, String parmTableName, String parmColumnPattern) throws SQLException
  {
    jniSQLColumns(jhdbc, jhstmt, parmCatalog, parmSchema, parmTableName, parmColumnPattern);
  }

  /**
   * Lets LiteEmbResultSet reach the connection, which it passes to each LiteEmbLob it creates.
   */
  LiteEmbJDBCConnection getConnection()
  {
    return conn;
  }

  /**
   * This and getStatementHdl are package-private accessors that LiteEmbResultSet's constructor
   * uses to copy the handles.
   */
  int getConnectionHdl()
  {
    return (jhdbc);
  }

  public String getCursorName() throws SQLException
  {
    return (jniGetCursorName(jhdbc, jhstmt));
  }

  public void getForeignKeys(String parmParentCatalog, String parmParentSchema, String parmParentTable, String parmForeignCatalog, String parmForeignSchema, String parmForeignTable) throws SQLException
  {
    jniSQLForeignKeys(jhdbc, jhstmt, parmParentCatalog, parmParentSchema, parmParentTable, parmForeignCatalog, parmForeignSchema, parmForeignTable);
  }

  public Object getOption(short parmOptionId) throws SQLException
  {
    Object returnVal = null;
    // Only codes 0, 1 and 3 can be read, all as Integer. Code 2, which setOption accepts as a
    // boolean, has no getter here.
    switch (parmOptionId)
    {
      case 0:
      case 1:
      case 3:
        returnVal = new Integer(jniGetStmtOptionInt(jhdbc, jhstmt, parmOptionId));
        break;

      default:
        POLJDBCErrMsg.throwSQLException(3);
        break;

    }
    return (returnVal);
  }

  public void getPrimaryKeys(String parmCatalog, String parmSchema, String parmTable) throws SQLException
  {
    jniSQLPrimaryKeys(jhdbc, jhstmt, parmCatalog, parmSchema, parmTable);
  }

  public void getProcedureColumns(String parmCatalog, String parmSchema, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    jniSQLProcedureColumns(jhdbc, jhstmt, parmCatalog, parmSchema, procedureNamePattern, columnNamePattern);
  }

  public void getProcedures(String parmCatalog, String parmSchema, String procedureNamePattern) throws SQLException
  {
    jniSQLProcedures(jhdbc, jhstmt, parmCatalog, parmSchema, procedureNamePattern);
  }

  public void getSpecialColumns(int identifierType, String parmCatalog, String parmSchema, String parmTable, int scope, boolean nullable) throws SQLException
  {
    // identifierType is narrowed to short before the native call widens it back to int, so values
    // outside the short range change: 70000 becomes 4464, which is 70000 minus 65536.
    jniSQLSpecialColumns(jhdbc, jhstmt, (short) identifierType, parmCatalog, parmSchema, parmTable, scope, nullable);
  }

  int getStatementHdl()
  {
    return (jhstmt);
  }

  public void getStatistics(String parmCatalog, String parmSchema, String parmTable, boolean unique, boolean approximate) throws SQLException
  {
    jniStatistics(jhdbc, jhstmt, parmCatalog, parmSchema, parmTable, unique, approximate);
  }

  public void getTablePrivileges(String parmCatalog, String parmSchemaPattern, String parmTableNamePattern) throws SQLException
  {
    jniSQLTablePrivileges(jhdbc, jhstmt, parmCatalog, parmSchemaPattern, parmTableNamePattern);
  }

  public void getTables(String parmCatalog, String parmSchemaPattern, String parmTableNamePattern, String parmTableTypes) throws SQLException
  {
    jniSQLTables(jhdbc, jhstmt, parmCatalog, parmSchemaPattern, parmTableNamePattern, parmTableTypes);
  }

  public void getTypeInfo() throws SQLException
  {
    jniGetTypeInfo(jhdbc, jhstmt);
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return (warning);
  } 

  /**
   * Reports the flag only; it does not query the native handle.
   */
  boolean isClosed()
  {
    return (closed);
  }

  private native int jniAllocStmt(int hdbc)  throws SQLException;
  private native void jniCancel(int hdbc,int hstmt) throws SQLException;
  private native void jniExecDirect(int hdbc,int hstmt,String sqlStatement) throws SQLException;
  private native void jniFreeStmt(int hdbc,int hstmt,short option) throws SQLException;
  private native String jniGetCursorName(int hdbc,int hstmt) throws SQLException;
  private native boolean jniGetStmtOptionBool(int hdbc,int hstmt,short option) throws SQLException;
  private native int jniGetStmtOptionInt(int hdbc,int hstmt,short option) throws SQLException;
  private native String jniGetStmtOptionStr(int hdbc,int hstmt,short option) throws SQLException;
  private native void jniGetTypeInfo(int hdbc,int hstmt) throws SQLException;
  private native boolean jniMoreResults(int hdbc,int hstmt) throws SQLException;
  private native int jniRowCount(int hdbc,int hstmt) throws SQLException;
  private native void jniSetCursorName(int hdbc,int hstmt,String cursorName) throws SQLException;
  private native void jniSetStmtOptionBool(int hdbc,int hstmt,short option,boolean optionVal) throws SQLException;
  private native void jniSetStmtOptionInt(int hdbc,int hstmt,short option,int optionVal) throws SQLException;
  private native void jniSetStmtOptionStr(int hdbc,int hstmt,short option,String optionVal) throws SQLException;
  private native void jniSQLColumnPrivileges(int hdbc,int hstmt,String catalog,String schema,String table,String columnPattern) throws SQLException;
  private native void jniSQLColumns(int hdbc,int hstmt,String catalog,String schema,String table,String columnPattern) throws SQLException;
  private native void jniSQLForeignKeys(int hdbc,int hstmt,String parentCatalog,String parentSchema,String parentTable,String foreignCatalog,String foreignSchema,String foreignTable) throws SQLException;
  private native void jniSQLPrimaryKeys(int hdbc,int hstmt,String catalog,String schema,String table) throws SQLException;
  private native void jniSQLProcedureColumns(int hdbc,int hstmt,String catalog,String schemaPattern,String procedureNamePattern,String columnNamePattern) throws SQLException;
  private native void jniSQLProcedures(int hdbc,int hstmt,String catalog,String schemaPattern,String procedureNamePattern) throws SQLException;
  private native void jniSQLSpecialColumns(int hdbc,int hstmt,int identifierType,String catalog,String schema,String table,int scope,boolean nullable) throws SQLException;
  private native void jniSQLTablePrivileges(int hdbc,int hstmt,String catalog,String schemaPattern,String tableNamePattern) throws SQLException;
  private native void jniSQLTables(int hdbc,int hstmt,String catalog,String schemaPattern,String tableNamePattern,String tableTypes) throws SQLException;
  private native void jniStatistics(int hdbc,int hstmt,String catalog,String schema,String table,boolean unique,boolean approximate) throws SQLException;
  public boolean moreResults() throws SQLException
  {
    return (jniMoreResults(jhdbc, jhstmt));
  }
 
  public int rowCount() throws SQLException
  {
    return (jniRowCount(jhdbc, jhstmt));
  }
  
  /**
   * Sets the name for the Statement handle.
   * @param parmName The name of type 'String' is specified.
   */
  public void setCursorName(String parmName) throws SQLException
  {
    jniSetCursorName(jhdbc, jhstmt, parmName);
  }

  public void setOption(short parmAttribute, Object parmValue) throws SQLException
  {
    // Codes 0, 1 and 3 take an Integer and code 2 a Boolean. A null or another wrapper fails with
    // NullPointerException or ClassCastException before reaching native code.
    switch (parmAttribute)
    {
      case 0:
      case 1:
      case 3:
        jniSetStmtOptionInt(jhdbc, jhstmt, parmAttribute, ((Integer) parmValue).intValue());
        break;

      case 2:
        jniSetStmtOptionBool(jhdbc, jhstmt, parmAttribute, ((Boolean) parmValue).booleanValue());
        break;

      default:
        // Unknown codes take the same error path, code 3, as in the connection and the result set.
        POLJDBCErrMsg.throwSQLException(3);
        break;
    }
  }
}
