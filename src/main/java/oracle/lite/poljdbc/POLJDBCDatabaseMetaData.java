/*
 * Answers JDBC metadata questions for one connection by asking its back end, through
 * polconn.impConn.getDBInfo, for ODBC 2 info values. Each value is cast to a Number, Boolean or
 * String and then decoded by equality, range or bit tests. Catalog queries create an
 * OracleStatement on the same connection, have its impStmt run the matching catalog call, and wrap
 * that statement in an OracleResultSet. Members with no back-end mapping call unimp, which defers
 * to POLJDBCConnection.unimp. No value is cached, and every call that reaches the back end reads
 * polconn at call time, so polconn must be non-null.
 */
package oracle.lite.poljdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Database metadata. The properties are the back end's ODBC 2 info types, decoded as ODBC 2
 * defines them; the catalog result sets are the back end's catalog calls, each run on a new
 * statement of the connection.
 */
public class POLJDBCDatabaseMetaData implements java.sql.DatabaseMetaData
{
  /**
   * Set to null when the connection closes.
   */
  OracleConnection polconn;

  /**
   * ODBC 2's SQL_CVT_* bits, in bit order, as java.sql.Types values, and the SQL_CONVERT_* info
   * type of each.
   */
  private static final int[] convertTypes = {Types.CHAR, Types.NUMERIC, Types.DECIMAL,
    Types.INTEGER, Types.SMALLINT, Types.FLOAT, Types.REAL, Types.DOUBLE, Types.VARCHAR,
    Types.LONGVARCHAR, Types.BINARY, Types.VARBINARY, Types.BIT, Types.TINYINT, Types.BIGINT,
    Types.DATE, Types.TIME, Types.TIMESTAMP, Types.LONGVARBINARY};
  /**
   * Parallel to convertTypes: the entry at index i is the info type whose mask supportsConvert
   * reads for convertTypes[i]. For example, CHAR's mask comes from 56 and BIGINT's from 53, so
   * both arrays must keep the same length and order.
   */
  private static final int[] convertInfo = {56, 63, 58, 61, 65, 60, 64, 59, 70, 62, 54, 69, 55,
    68, 53, 57, 66, 67, 71};

  /**
   * The function lists, in the bit order of ODBC 2's SQL_FN_NUM_*, SQL_FN_STR_*, SQL_FN_SYS_* and
   * SQL_FN_TD_* masks.
   */
  private static final String[] numericFunctions = {"ABS", "ACOS", "ASIN", "ATAN", "ATAN2",
    "CEILING", "COS", "COT", "EXP", "FLOOR", "LOG", "MOD", "SIGN", "SIN", "SQRT", "TAN", "PI",
    "RAND", "DEGREES", "LOG10", "POWER", "RADIANS", "ROUND", "TRUNCATE"};
  /**
   * LOCATE appears at both bit 5 and bit 16; getFunctions lists it only once when both bits are
   * set.
   */
  private static final String[] stringFunctions = {"CONCAT", "INSERT", "LEFT", "LTRIM",
    "LENGTH", "LOCATE", "LCASE", "REPEAT", "REPLACE", "RIGHT", "RTRIM", "SUBSTRING", "UCASE",
    "ASCII", "CHAR", "DIFFERENCE", "LOCATE", "SOUNDEX", "SPACE"};
  /**
   * Only bits 0 to 2 of the system function mask are read; getFunctions ignores higher bits.
   */
  private static final String[] systemFunctions = {"USERNAME", "DBNAME", "IFNULL"};
  /**
   * Bits 0 to 16 of the time and date mask map to these names; any bit past the array's end is
   * ignored.
   */
  private static final String[] timeDateFunctions = {"NOW", "CURDATE", "DAYOFMONTH",
    "DAYOFWEEK", "DAYOFYEAR", "MONTH", "QUARTER", "WEEK", "YEAR", "CURTIME", "HOUR", "MINUTE",
    "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "DAYNAME", "MONTHNAME"};

  POLJDBCDatabaseMetaData(OracleConnection conn)
  {
    // The connection is stored without checks; getConnection returns this same reference.
    polconn = conn;
  }

  private Object getInfo(int type) throws SQLException
  {
    // The cast to short is exact for every info type this class passes, since the largest is 114.
    // The back end is queried again on each call, so a value may change between calls.
    return polconn.impConn.getDBInfo((short) type);
  }

  /**
   * Integer and short info types.
   */
  private int getInfoInt(int type) throws SQLException
  {
    // Covers both integer and short info types by going through Number. A null value throws
    // NullPointerException, and a value that is not a Number throws ClassCastException.
    return ((Number) getInfo(type)).intValue();
  }

  /**
   * The Y/N info types, which the back ends give as Booleans.
   */
  private boolean getInfoBoolean(int type) throws SQLException
  {
    // A null or non-Boolean value fails the unboxing or the cast in the same way as in getInfoInt.
    return ((Boolean) getInfo(type)).booleanValue();
  }

  private String getInfoString(int type) throws SQLException
  {
    return (String) getInfo(type);
  }

  private boolean hasInfoBit(int type, int bit) throws SQLException
  {
    // Nonzero when any bit in the given mask is set. For example, a mask of 5 with bit 4 gives
    // true and with bit 2 gives false. A bit of 0 always gives false.
    return (getInfoInt(type) & bit) != 0;
  }

  /**
   * The comma-separated names of the bits set in a function mask; a name is listed once.
   */
  private String getFunctions(int type, String[] names) throws SQLException
  {
    // The mask is read once, so all names in one list come from the same back-end value.
    int mask = getInfoInt(type);
    StringBuffer list = new StringBuffer();
    // Bit i of the mask selects names[i]. For example, numeric mask 33 (bits 0 and 5) yields
    // "ABS,CEILING". A mask of zero yields the empty string.
    for (int i = 0; i < names.length; i++)
    {
      // The list is wrapped in commas before the search so that whole names match. With "LOG10"
      // already listed, searching for ",LOG," in ",LOG10," finds nothing and LOG is still added. A
      // repeated name such as the second LOCATE is found and skipped.
      if ((mask & (1 << i)) != 0 && ("," + list + ",").indexOf("," + names[i] + ",") < 0)
        list.append((list.length() > 0) ? "," : "").append(names[i]);
    }
    return list.toString();
  }

  public Connection getConnection() throws SQLException
  {
    // Returns the stored connection itself, not a new one.
    return polconn;
  }

  public String getURL() throws SQLException
  {
    // The URL comes from the back-end connection, not from this class or the driver.
    return polconn.impConn.getURL();
  }

  public String getUserName() throws SQLException
  {
    return getInfoString(47);
  }

  public String getDatabaseProductName() throws SQLException
  {
    return getInfoString(17);
  }

  public String getDatabaseProductVersion() throws SQLException
  {
    return getInfoString(18);
  }

  /**
   * The driver's version "40" is 4.0.
   */
  public int getDriverMajorVersion()
  {
    // Matches POLJDBCDriver.getMajorVersion, which computes 40 / 10 = 4; getDriverMinorVersion
    // matches 40 % 10 = 0.
    return 4;
  }

  public int getDriverMinorVersion()
  {
    return 0;
  }

  public boolean allProceduresAreCallable() throws SQLException
  {
    // Like every Boolean property here, this is fetched fresh from the back end on each call.
    return getInfoBoolean(20);
  }

  public boolean allTablesAreSelectable() throws SQLException
  {
    return getInfoBoolean(19);
  }

  public boolean isReadOnly() throws SQLException
  {
    return getInfoBoolean(25);
  }

  public boolean supportsStoredProcedures() throws SQLException
  {
    return getInfoBoolean(21);
  }

  public boolean supportsMultipleResultSets() throws SQLException
  {
    return getInfoBoolean(36);
  }

  public boolean supportsMultipleTransactions() throws SQLException
  {
    return getInfoBoolean(37);
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException
  {
    return getInfoBoolean(73);
  }

  public boolean supportsColumnAliasing() throws SQLException
  {
    return getInfoBoolean(87);
  }

  /**
   * SQL_ORDER_BY_COLUMNS_IN_SELECT: Y when ORDER BY columns must be in the select list.
   */
  public boolean supportsOrderByUnrelated() throws SQLException
  {
    // Inverted because the back end answers the opposite question. Y means ORDER BY columns must
    // appear in the select list, so unrelated ordering is reported only when the answer is N.
    return !getInfoBoolean(90);
  }

  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
  {
    return getInfoBoolean(103);
  }

  public boolean supportsLikeEscapeClause() throws SQLException
  {
    return getInfoBoolean(113);
  }

  // SQL_OUTER_JOINS: "N" none, "Y" two-table, "P" partial, "F" full.
  public boolean supportsOuterJoins() throws SQLException
  {
    // Y, P and F all count as support. A null answer also counts, because "N".equals(null) is
    // false.
    return !"N".equals(getInfoString(38));
  }

  public boolean supportsLimitedOuterJoins() throws SQLException
  {
    // Uses the same test as supportsOuterJoins, so the two methods always agree.
    return !"N".equals(getInfoString(38));
  }

  public boolean supportsFullOuterJoins() throws SQLException
  {
    // Only F counts. Calling equals on the literal means a null answer gives false rather than an
    // exception.
    return "F".equals(getInfoString(38));
  }

  public String getSearchStringEscape() throws SQLException
  {
    return getInfoString(14);
  }

  public String getIdentifierQuoteString() throws SQLException
  {
    return getInfoString(29);
  }

  public String getSchemaTerm() throws SQLException
  {
    return getInfoString(39);
  }

  public String getProcedureTerm() throws SQLException
  {
    return getInfoString(40);
  }

  public String getCatalogSeparator() throws SQLException
  {
    return getInfoString(41);
  }

  public String getCatalogTerm() throws SQLException
  {
    return getInfoString(42);
  }

  public String getSQLKeywords() throws SQLException
  {
    return getInfoString(89);
  }

  public String getExtraNameCharacters() throws SQLException
  {
    return getInfoString(94);
  }

  public String getNumericFunctions() throws SQLException
  {
    // Each of the four function-list methods reads its own mask and names the set bits by position
    // in the matching array.
    return getFunctions(49, numericFunctions);
  }

  public String getStringFunctions() throws SQLException
  {
    return getFunctions(50, stringFunctions);
  }

  public String getSystemFunctions() throws SQLException
  {
    return getFunctions(51, systemFunctions);
  }

  public String getTimeDateFunctions() throws SQLException
  {
    return getFunctions(52, timeDateFunctions);
  }

  // SQL_ODBC_SQL_CONFORMANCE: 0 minimum, 1 core, 2 extended.
  public boolean supportsMinimumSQLGrammar() throws SQLException
  {
    // True for any non-negative level, so 0, 1 and 2 all pass; only a negative value gives false.
    return getInfoInt(15) >= 0;
  }

  public boolean supportsCoreSQLGrammar() throws SQLException
  {
    // Levels are cumulative: core (1) is also implied by extended (2).
    return getInfoInt(15) >= 1;
  }

  public boolean supportsExtendedSQLGrammar() throws SQLException
  {
    return getInfoInt(15) >= 2;
  }

  /**
   * SQL_CONCAT_NULL_BEHAVIOR 0: the result is NULL.
   */
  public boolean nullPlusNonNullIsNull() throws SQLException
  {
    // Any value other than 0 means concatenating with NULL does not yield NULL.
    return getInfoInt(22) == 0;
  }

  // SQL_CURSOR_COMMIT_BEHAVIOR: 0 delete, 1 close, 2 preserve.
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException
  {
    // Cursors stay open across commit only when they are preserved (2).
    return getInfoInt(23) == 2;
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException
  {
    // Statements survive both close (1) and preserve (2); only delete (0) loses them.
    return getInfoInt(23) != 0;
  }

  /**
   * SQL_DEFAULT_TXN_ISOLATION's bits are JDBC's isolation levels.
   */
  public int getDefaultTransactionIsolation() throws SQLException
  {
    // The mask is returned as is, which works because its bits line up with the TRANSACTION_*
    // constants.
    return getInfoInt(26);
  }

  public boolean supportsTransactionIsolationLevel(int level) throws SQLException
  {
    // The JDBC level is used directly as the bit. READ_COMMITTED (2) tests bit 2 and SERIALIZABLE
    // (8) tests bit 8. TRANSACTION_NONE (0) always gives false, since a zero mask matches nothing.
    return hasInfoBit(72, level);
  }

  // SQL_TXN_CAPABLE: 0 none, 1 DML, 2 all, 3 DDL commits, 4 DDL ignored.
  public boolean supportsTransactions() throws SQLException
  {
    // Any capability from 1 to 4 counts as transactions being supported.
    return getInfoInt(46) != 0;
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException
  {
    return getInfoInt(46) == 1;
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
  {
    // True only for 2. DDL that commits (3) or is ignored (4) does not count as transactional DDL.
    return getInfoInt(46) == 2;
  }

  public boolean dataDefinitionCausesTransactionCommit() throws SQLException
  {
    return getInfoInt(46) == 3;
  }

  public boolean dataDefinitionIgnoredInTransactions() throws SQLException
  {
    return getInfoInt(46) == 4;
  }

  /**
   * SQL_FN_CVT_CONVERT.
   */
  public boolean supportsConvert() throws SQLException
  {
    // Bit 1 of the conversion-function mask says whether the CONVERT function exists, independent
    // of the per-type masks.
    return hasInfoBit(48, 1);
  }

  /**
   * The SQL_CONVERT_* mask of fromType has the SQL_CVT_* bit of toType.
   */
  public boolean supportsConvert(int fromType, int toType) throws SQLException
  {
    // Searches for both types' indexes in one nested loop. For example, INTEGER to VARCHAR finds i
    // = 3 and j = 8, reads the mask for info type 61 and tests bit 256. Each type appears once in
    // convertTypes, so the first match is the only one.
    for (int i = 0; i < convertTypes.length; i++)
    {
      for (int j = 0; j < convertTypes.length; j++)
      {
        if (convertTypes[i] == fromType && convertTypes[j] == toType)
          return hasInfoBit(convertInfo[i], 1 << j);
      }
    }
    // A type missing from convertTypes, such as CLOB, gives false without querying the back end.
    return false;
  }

  // SQL_CORRELATION_NAME: 0 none, 1 different names, 2 any.
  public boolean supportsTableCorrelationNames() throws SQLException
  {
    // Both 1 (names must differ from table names) and 2 (any name) count as support.
    return getInfoInt(74) != 0;
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException
  {
    return getInfoInt(74) == 1;
  }

  /**
   * SQL_NON_NULLABLE_COLUMNS 1: NOT NULL columns.
   */
  public boolean supportsNonNullableColumns() throws SQLException
  {
    // Only the exact value 1 counts; any other value gives false.
    return getInfoInt(75) == 1;
  }

  // SQL_POSITIONED_STATEMENTS: 1 delete, 2 update, 4 select for update.
  public boolean supportsPositionedDelete() throws SQLException
  {
    return hasInfoBit(80, 1);
  }

  public boolean supportsPositionedUpdate() throws SQLException
  {
    return hasInfoBit(80, 2);
  }

  public boolean supportsSelectForUpdate() throws SQLException
  {
    return hasInfoBit(80, 4);
  }

  // SQL_FILE_USAGE: 0 none, 1 a file per table, 2 a file per qualifier.
  public boolean usesLocalFiles() throws SQLException
  {
    // Both file-per-table and file-per-qualifier count as using local files.
    return getInfoInt(84) != 0;
  }

  public boolean usesLocalFilePerTable() throws SQLException
  {
    return getInfoInt(84) == 1;
  }

  // SQL_NULL_COLLATION: 0 high, 1 low, 2 at start, 4 at end.
  public boolean nullsAreSortedHigh() throws SQLException
  {
    // The four null-ordering methods test exact values, so exactly one is true for a valid answer
    // of 0, 1, 2 or 4, and none is true for any other value.
    return getInfoInt(85) == 0;
  }

  public boolean nullsAreSortedLow() throws SQLException
  {
    return getInfoInt(85) == 1;
  }

  public boolean nullsAreSortedAtStart() throws SQLException
  {
    return getInfoInt(85) == 2;
  }

  public boolean nullsAreSortedAtEnd() throws SQLException
  {
    return getInfoInt(85) == 4;
  }

  // SQL_ALTER_TABLE: 1 add column, 2 drop column.
  public boolean supportsAlterTableWithAddColumn() throws SQLException
  {
    return hasInfoBit(86, 1);
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException
  {
    return hasInfoBit(86, 2);
  }

  // SQL_GROUP_BY: 0 none, 1 equals the select list, 2 contains it, 3 no relation.
  public boolean supportsGroupBy() throws SQLException
  {
    return getInfoInt(88) != 0;
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException
  {
    // GROUP BY may go beyond the select list when it only has to contain it (2) or is unrelated to
    // it (3).
    return getInfoInt(88) >= 2;
  }

  public boolean supportsGroupByUnrelated() throws SQLException
  {
    // Only 3, no relation, allows grouping on columns not in the select list.
    return getInfoInt(88) == 3;
  }

  // SQL_OWNER_USAGE (schemas) and SQL_QUALIFIER_USAGE (catalogs): 1 DML, 2 procedure calls,
  // 4 table definitions, 8 index definitions, 16 privilege definitions.
  public boolean supportsSchemasInDataManipulation() throws SQLException
  {
    // The schema methods test bits of info type 91 and the catalog methods the same bits of info
    // type 92, so the two groups decode in parallel.
    return hasInfoBit(91, 1);
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException
  {
    return hasInfoBit(91, 2);
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException
  {
    return hasInfoBit(91, 4);
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException
  {
    return hasInfoBit(91, 8);
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
  {
    return hasInfoBit(91, 16);
  }

  public boolean supportsCatalogsInDataManipulation() throws SQLException
  {
    return hasInfoBit(92, 1);
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException
  {
    return hasInfoBit(92, 2);
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException
  {
    return hasInfoBit(92, 4);
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException
  {
    return hasInfoBit(92, 8);
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
  {
    return hasInfoBit(92, 16);
  }

  // SQL_QUOTED_IDENTIFIER_CASE: 1 upper, 2 lower, 3 case sensitive, 4 mixed.
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
  {
    return getInfoInt(93) == 1;
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
  {
    return getInfoInt(93) == 2;
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
  {
    // True only for case-sensitive storage (3); mixed storage (4) is reported by
    // storesMixedCaseQuotedIdentifiers instead.
    return getInfoInt(93) == 3;
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
  {
    return getInfoInt(93) == 4;
  }

  // SQL_SUBQUERIES: 1 comparisons, 2 EXISTS, 4 IN, 8 quantified, 16 correlated.
  public boolean supportsSubqueriesInComparisons() throws SQLException
  {
    // Each subquery method tests one independent bit, so any combination can be true at once.
    return hasInfoBit(95, 1);
  }

  public boolean supportsSubqueriesInExists() throws SQLException
  {
    return hasInfoBit(95, 2);
  }

  public boolean supportsSubqueriesInIns() throws SQLException
  {
    return hasInfoBit(95, 4);
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException
  {
    return hasInfoBit(95, 8);
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException
  {
    return hasInfoBit(95, 16);
  }

  // SQL_UNION: 1 UNION, 2 UNION ALL.
  public boolean supportsUnion() throws SQLException
  {
    return hasInfoBit(96, 1);
  }

  public boolean supportsUnionAll() throws SQLException
  {
    // UNION ALL is tested on its own bit, so it can be true while plain UNION is false.
    return hasInfoBit(96, 2);
  }

  /**
   * SQL_QUALIFIER_LOCATION 1: at the start.
   */
  public boolean isCatalogAtStart() throws SQLException
  {
    // Any value other than 1 is reported as the catalog not being at the start.
    return getInfoInt(114) == 1;
  }

  public int getMaxConnections() throws SQLException
  {
    // The back end's number is returned unchanged, including zero; no value is translated here.
    return getInfoInt(0);
  }

  public int getMaxStatements() throws SQLException
  {
    return getInfoInt(1);
  }

  public int getMaxColumnNameLength() throws SQLException
  {
    return getInfoInt(30);
  }

  public int getMaxCursorNameLength() throws SQLException
  {
    return getInfoInt(31);
  }

  public int getMaxSchemaNameLength() throws SQLException
  {
    return getInfoInt(32);
  }

  public int getMaxProcedureNameLength() throws SQLException
  {
    return getInfoInt(33);
  }

  public int getMaxCatalogNameLength() throws SQLException
  {
    return getInfoInt(34);
  }

  public int getMaxTableNameLength() throws SQLException
  {
    return getInfoInt(35);
  }

  public int getMaxColumnsInGroupBy() throws SQLException
  {
    return getInfoInt(97);
  }

  public int getMaxColumnsInIndex() throws SQLException
  {
    return getInfoInt(98);
  }

  public int getMaxColumnsInOrderBy() throws SQLException
  {
    return getInfoInt(99);
  }

  public int getMaxColumnsInSelect() throws SQLException
  {
    return getInfoInt(100);
  }

  public int getMaxColumnsInTable() throws SQLException
  {
    return getInfoInt(101);
  }

  public int getMaxIndexLength() throws SQLException
  {
    return getInfoInt(102);
  }

  public int getMaxRowSize() throws SQLException
  {
    return getInfoInt(104);
  }

  public int getMaxStatementLength() throws SQLException
  {
    return getInfoInt(105);
  }

  public int getMaxTablesInSelect() throws SQLException
  {
    return getInfoInt(106);
  }

  public int getMaxUserNameLength() throws SQLException
  {
    return getInfoInt(107);
  }

  public int getMaxBinaryLiteralLength() throws SQLException
  {
    return getInfoInt(112);
  }

  /**
   * The table types go to the back end as one comma-separated list.
   */
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    // Null or empty types leave typeList null, so no type filter is passed. {"TABLE", "VIEW"}
    // becomes "TABLE,VIEW".
    String typeList = null;
    for (int i = 0; types != null && i < types.length; i++)
      typeList = (i == 0) ? types[0] : typeList + "," + types[i];
    // Each catalog call gets its own statement, so earlier metadata result sets are not reused or
    // affected. This class keeps no reference to the statement; the returned result set holds it.
    OracleStatement stmt = new OracleStatement(polconn);
    // The catalog call runs before the result set is built, so its rows are ready when the caller
    // first reads them.
    stmt.impStmt.getTables(catalog, schemaPattern, tableNamePattern, typeList);
    return new OracleResultSet(stmt);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    return new OracleResultSet(stmt);
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getPrimaryKeys(catalog, schema, table);
    return new OracleResultSet(stmt);
  }

  /**
   * The keys of other tables that this table's foreign keys refer to.
   */
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
  {
    // The given table is the foreign side and the parent side is left open, so every table its
    // foreign keys refer to is returned.
    return getCrossReference(null, null, null, catalog, schema, table);
  }

  /**
   * The foreign keys of other tables that refer to this table's primary key.
   */
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
  {
    // The given table is the parent side and the foreign side is left open, so all tables whose
    // keys refer to it are returned.
    return getCrossReference(catalog, schema, table, null, null, null);
  }

  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    // One back-end call serves cross references, imported keys and exported keys; the null
    // arguments decide which side is filtered.
    stmt.impStmt.getForeignKeys(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    return new OracleResultSet(stmt);
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getProcedures(catalog, schemaPattern, procedureNamePattern);
    return new OracleResultSet(stmt);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    return new OracleResultSet(stmt);
  }

  /**
   * SQLSpecialColumns with SQL_BEST_ROWID (1).
   */
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    // Scope and nullable are passed through unchanged; only the column kind (1) is fixed here.
    stmt.impStmt.getSpecialColumns(1, catalog, schema, table, scope, nullable);
    return new OracleResultSet(stmt);
  }

  /**
   * SQLSpecialColumns with SQL_ROWVER (2), for the current row, nullable columns included.
   */
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    // Fixed arguments replace the scope and nullable parameters that getBestRowIdentifier takes
    // from its caller.
    stmt.impStmt.getSpecialColumns(2, catalog, schema, table, 0, true);
    return new OracleResultSet(stmt);
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    // The unique and approximate flags go to the back end's statistics call unchanged.
    stmt.impStmt.getStatistics(catalog, schema, table, unique, approximate);
    return new OracleResultSet(stmt);
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
    return new OracleResultSet(stmt);
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getColumnPrivileges(catalog, schema, table, columnNamePattern);
    return new OracleResultSet(stmt);
  }

  public ResultSet getTypeInfo() throws SQLException
  {
    OracleStatement stmt = new OracleStatement(polconn);
    stmt.impStmt.getTypeInfo();
    // Like the other catalog methods, the result set wraps a fresh statement on the same
    // connection.
    return new OracleResultSet(stmt);
  }

  public boolean autoCommitFailureClosesAllResultSets() throws SQLException
  {
    // The return after unimp is reached only if POLJDBCConnection.unimp returns normally; in that
    // case every unimplemented member gives a fixed false, 0 or null.
    unimp();
    return false;
  }

  public boolean deletesAreDetected(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean generatedKeyAlwaysReturned() throws SQLException
  {
    unimp();
    return false;
  }

  public ResultSet getAttributes(String catalog, String schemaPattern, String namePattern, String columnNamePattern) throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getCatalogs() throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getClientInfoProperties() throws SQLException
  {
    unimp();
    return null;
  }

  public int getDatabaseMajorVersion() throws SQLException
  {
    unimp();
    return 0;
  }

  public int getDatabaseMinorVersion() throws SQLException
  {
    unimp();
    return 0;
  }

  public String getDriverName() throws SQLException
  {
    // Driver name and version have no back-end mapping here, unlike getDriverMajorVersion and
    // getDriverMinorVersion, which return constants.
    unimp();
    return null;
  }

  public String getDriverVersion() throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String namePattern, String columnNamePattern) throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String namePattern) throws SQLException
  {
    unimp();
    return null;
  }

  public int getJDBCMajorVersion() throws SQLException
  {
    unimp();
    return 0;
  }

  public int getJDBCMinorVersion() throws SQLException
  {
    unimp();
    return 0;
  }

  public int getMaxCharLiteralLength() throws SQLException
  {
    unimp();
    return 0;
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String namePattern, String columnNamePattern) throws SQLException
  {
    unimp();
    return null;
  }

  public int getResultSetHoldability() throws SQLException
  {
    unimp();
    return 0;
  }

  public RowIdLifetime getRowIdLifetime() throws SQLException
  {
    unimp();
    return null;
  }

  public int getSQLStateType() throws SQLException
  {
    unimp();
    return 0;
  }

  public ResultSet getSchemas() throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern, String namePattern) throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern, String namePattern) throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getTableTypes() throws SQLException
  {
    unimp();
    return null;
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String namePattern, int[] types) throws SQLException
  {
    unimp();
    return null;
  }

  public boolean insertsAreDetected(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // Even wrapper checks go through unimp, so a caller cannot use isWrapperFor to probe this
    // class.
    unimp();
    return false;
  }

  public boolean locatorsUpdateCopy() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean othersDeletesAreVisible(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean othersInsertsAreVisible(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean othersUpdatesAreVisible(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean ownDeletesAreVisible(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean ownInsertsAreVisible(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean ownUpdatesAreVisible(int type) throws SQLException
  {
    unimp();
    return false;
  }

  /**
   * The unquoted-identifier case methods go through unimp, while the quoted ones read info type
   * 93.
   */
  public boolean storesLowerCaseIdentifiers() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsANSI92EntryLevelSQL() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsANSI92FullSQL() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsBatchUpdates() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsGetGeneratedKeys() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsMixedCaseIdentifiers() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsMultipleOpenResults() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsNamedParameters() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
  {
    // Result set type, concurrency and holdability questions are all routed through unimp,
    // whatever arguments are given.
    unimp();
    return false;
  }

  public boolean supportsResultSetHoldability(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsResultSetType(int type) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsSavepoints() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsStatementPooling() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
  {
    unimp();
    return false;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Returns null only if unimp returns normally; the class is never cast to iface.
    unimp();
    return null;
  }

  public boolean updatesAreDetected(int type) throws SQLException
  {
    unimp();
    return false;
  }

  private static void unimp() throws SQLException
  {
    // Every unimplemented member funnels through this single call, so changing
    // POLJDBCConnection.unimp changes how all of them behave.
    POLJDBCConnection.unimp();
  }
}
