package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * The statement APIs of a back end. The catalog calls leave their rows on the statement, to be
 * read by a result set built on it.
 */
public interface LiteJDBCStmt extends LiteJDBCWarning
{
  void cancel() throws SQLException;

  void executeDirect(String parmSqlStatement) throws SQLException;

  /**
   * Options: 0 close the cursor, 1 drop the statement, 2 unbind, 3 reset the parameters.
   */
  void freeStmt(short parmOption) throws SQLException;

  void getColumnPrivileges(String parmCatalog, String parmSchema, String parmTableName, String parmColumnPattern) throws SQLException;

  void getColumns(String parmCatalog, String parmSchema, String parmTableName, String parmColumnPattern) throws SQLException;

  String getCursorName() throws SQLException;

  void getForeignKeys(String parmParentCatalog, String parmParentSchema, String parmParentTable, String parmForeignCatalog, String parmForeignSchema, String parmForeignTable) throws SQLException;

  /**
   * Options: 0 query timeout, 1 max rows, 2 no scan, 3 max length.
   */
  Object getOption(short parmOptionId) throws SQLException;

  void getPrimaryKeys(String parmCatalog, String parmSchema, String parmTable) throws SQLException;

  void getProcedureColumns(String parmCatalog, String parmSchema, String parmProcedureNamePattern, String parmColumnNamePattern) throws SQLException;

  void getProcedures(String parmCatalog, String parmSchema, String parmProcedureNamePattern) throws SQLException;

  void getSpecialColumns(int parmIdentifierType, String parmCatalog, String parmSchema, String parmTable, int parmScope, boolean parmNullable) throws SQLException;

  void getStatistics(String parmCatalog, String parmSchema, String parmTable, boolean parmUnique, boolean parmApproximate) throws SQLException;

  void getTablePrivileges(String parmCatalog, String parmSchemaPattern, String parmTableNamePattern) throws SQLException;

  void getTables(String parmCatalog, String parmSchemaPattern, String parmTableNamePattern, String parmTableTypes) throws SQLException;

  void getTypeInfo() throws SQLException;

  boolean moreResults() throws SQLException;

  int rowCount() throws SQLException;

  void setCursorName(String parmName) throws SQLException;

  void setOption(short parmOptionId, Object parmValue) throws SQLException;
}
