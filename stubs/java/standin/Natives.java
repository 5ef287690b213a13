/*
 * Stand-in for the database engine's native library, on its Java side. The C library in
 * stubs/c/standin.c gives each native method of the project (the embedded back end, the
 * stored-procedure connection's object-access call and the administration tool's service calls)
 * and forwards it here, to the static method of the same name and parameters; this class serves it
 * with the engine stand-in (Engine) or the server stand-in (Server). SQL NULL, and a partial read
 * past a value's end, are thrown as POLJDBCNullException.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.lite.jac.POLConnection;
import oracle.lite.poljdbc.POLJDBCNullException;

public class Natives
{
  /** The one environment of the connections made through the library. */
  private static int henv;

  private static Object notNull(Object value) throws SQLException
  {
    if (value == null)
      throw new POLJDBCNullException();
    return value;
  }

  // ---------------------------------------------------------------- LiteEmbJDBCConnection

  public static synchronized int jniAllocConnect() throws SQLException
  {
    if (henv == 0)
      henv = Engine.allocEnv();
    return Engine.allocConnect(henv);
  }

  public static void jniDisconnect(int hdbc) throws SQLException
  {
    Engine.disconnect(hdbc);
  }

  public static void jniDriverConnect(int hdbc, String dsn) throws SQLException
  {
    Engine.driverConnect(hdbc, dsn);
  }

  public static void jniFreeConnect(int hdbc) throws SQLException
  {
    Engine.freeConnect(hdbc);
  }

  public static boolean jniGetConnectOptionBool(int hdbc, short option) throws SQLException
  {
    return (Boolean) Engine.getConnectOption(hdbc, option);
  }

  public static int jniGetConnectOptionInt(int hdbc, short option) throws SQLException
  {
    return (Integer) Engine.getConnectOption(hdbc, option);
  }

  public static String jniGetConnectOptionStr(int hdbc, short option) throws SQLException
  {
    return (String) Engine.getConnectOption(hdbc, option);
  }

  public static boolean jniGetInfoBool(int hdbc, short info) throws SQLException
  {
    return (Boolean) Engine.getInfo(hdbc, info);
  }

  public static int jniGetInfoInt(int hdbc, short info) throws SQLException
  {
    return (Integer) Engine.getInfo(hdbc, info);
  }

  public static short jniGetInfoShort(int hdbc, short info) throws SQLException
  {
    return (Short) Engine.getInfo(hdbc, info);
  }

  public static String jniGetInfoStr(int hdbc, short info) throws SQLException
  {
    return (String) Engine.getInfo(hdbc, info);
  }

  public static String jniNativeSql(int hdbc, String sql) throws SQLException
  {
    return Engine.nativeSql(hdbc, sql);
  }

  public static void jniSetConnectOptionBool(int hdbc, short option, boolean value) throws SQLException
  {
    Engine.setConnectOption(hdbc, option, value);
  }

  public static void jniSetConnectOptionInt(int hdbc, short option, int value) throws SQLException
  {
    Engine.setConnectOption(hdbc, option, value);
  }

  public static void jniSetConnectOptionStr(int hdbc, short option, String value) throws SQLException
  {
    Engine.setConnectOption(hdbc, option, value);
  }

  public static void jniTransact(int hdbc, short action) throws SQLException
  {
    Engine.transact(hdbc, action);
  }

  // ---------------------------------------------------------------- LiteEmbStatement

  public static int jniAllocStmt(int hdbc) throws SQLException
  {
    return Engine.allocStmt(hdbc);
  }

  public static void jniCancel(int hdbc, int hstmt) throws SQLException
  {
    Engine.cancel(hstmt);
  }

  public static void jniExecDirect(int hdbc, int hstmt, String sql) throws SQLException
  {
    Engine.execDirect(hstmt, sql);
  }

  public static void jniFreeStmt(int hdbc, int hstmt, short option) throws SQLException
  {
    Engine.freeStmt(hstmt, option);
  }

  public static String jniGetCursorName(int hdbc, int hstmt) throws SQLException
  {
    return Engine.getCursorName(hstmt);
  }

  public static int jniGetStmtOptionInt(int hdbc, int hstmt, short option) throws SQLException
  {
    return (Integer) Engine.getStmtOption(hstmt, option);
  }

  public static void jniGetTypeInfo(int hdbc, int hstmt) throws SQLException
  {
    Engine.typeInfo(hstmt);
  }

  public static boolean jniMoreResults(int hdbc, int hstmt) throws SQLException
  {
    return Engine.moreResults(hstmt);
  }

  public static int jniRowCount(int hdbc, int hstmt) throws SQLException
  {
    return Engine.rowCount(hstmt);
  }

  public static void jniSetCursorName(int hdbc, int hstmt, String name) throws SQLException
  {
    Engine.setCursorName(hstmt, name);
  }

  public static void jniSetStmtOptionBool(int hdbc, int hstmt, short option, boolean value) throws SQLException
  {
    Engine.setStmtOption(hstmt, option, value);
  }

  public static void jniSetStmtOptionInt(int hdbc, int hstmt, short option, int value) throws SQLException
  {
    Engine.setStmtOption(hstmt, option, value);
  }

  public static void jniSQLColumnPrivileges(int hdbc, int hstmt, String cat, String schema, String table, String column) throws SQLException
  {
    Engine.columnPrivileges(hstmt, cat, schema, table, column);
  }

  public static void jniSQLColumns(int hdbc, int hstmt, String cat, String schema, String table, String column) throws SQLException
  {
    Engine.columns(hstmt, cat, schema, table, column);
  }

  public static void jniSQLForeignKeys(int hdbc, int hstmt, String pcat, String pschema, String ptable, String fcat, String fschema, String ftable) throws SQLException
  {
    Engine.foreignKeys(hstmt, pcat, pschema, ptable, fcat, fschema, ftable);
  }

  public static void jniSQLPrimaryKeys(int hdbc, int hstmt, String cat, String schema, String table) throws SQLException
  {
    Engine.primaryKeys(hstmt, cat, schema, table);
  }

  public static void jniSQLProcedureColumns(int hdbc, int hstmt, String cat, String schema, String proc, String column) throws SQLException
  {
    Engine.procedureColumns(hstmt, cat, schema, proc, column);
  }

  public static void jniSQLProcedures(int hdbc, int hstmt, String cat, String schema, String proc) throws SQLException
  {
    Engine.procedures(hstmt, cat, schema, proc);
  }

  public static void jniSQLSpecialColumns(int hdbc, int hstmt, int identifierType, String cat, String schema, String table, int scope, boolean nullable) throws SQLException
  {
    Engine.specialColumns(hstmt, identifierType, cat, schema, table, scope, nullable);
  }

  public static void jniSQLTablePrivileges(int hdbc, int hstmt, String cat, String schema, String table) throws SQLException
  {
    Engine.tablePrivileges(hstmt, cat, schema, table);
  }

  public static void jniSQLTables(int hdbc, int hstmt, String cat, String schema, String table, String types) throws SQLException
  {
    Engine.tables(hstmt, cat, schema, table, types);
  }

  public static void jniStatistics(int hdbc, int hstmt, String cat, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    Engine.statistics(hstmt, cat, schema, table, unique, approximate);
  }

  // ---------------------------------------------------------------- LiteEmbPreparedStatement

  /** Binary (C type -2) pieces stay bytes, others become characters. */
  public static void jniBindStreamParam(int hdbc, int hstmt, int param, short cType, short sqlType, int length) throws SQLException
  {
    Engine.setParam(hstmt, param, Engine.DATA_AT_EXEC, cType == -2, 0);
  }

  public static int jniDescribeParam(int hdbc, int hstmt, int param) throws SQLException
  {
    return Engine.describeParam(hstmt, param)[0];
  }

  public static boolean jniExecute(int hdbc, int hstmt) throws SQLException
  {
    return Engine.execute(hstmt);
  }

  public static int jniNumParams(int hdbc, int hstmt) throws SQLException
  {
    return Engine.numParams(hstmt);
  }

  public static int jniParamData(int hdbc, int hstmt) throws SQLException
  {
    return Engine.paramData(hstmt);
  }

  public static void jniPrepare(int hdbc, int hstmt, String sql) throws SQLException
  {
    Engine.prepare(hstmt, sql);
  }

  public static void jniPutData(int hdbc, int hstmt, byte[] data, int length) throws SQLException
  {
    Engine.putData(hstmt, Arrays.copyOf(data, length));
  }

  /** A BLOB (-401) or CLOB (-402) comes as its locator, or null, and is bound as the lob's value. */
  public static void jniSetParam(int hdbc, int hstmt, int param, short sqlType, int scale, Object value) throws SQLException
  {
    if (value != null && (sqlType == -401 || sqlType == -402))
      value = Engine.lobValue((Integer) value, sqlType == -402);
    Engine.setParam(hstmt, param, value, value instanceof byte[], 0);
  }

  // ---------------------------------------------------------------- LiteEmbCallableStatement

  public static Object jniGetOutParam(int hdbc, int hstmt, int param) throws SQLException
  {
    return notNull(Engine.getOutParam(hstmt, param));
  }

  public static void jniRegisterOutParam(int hdbc, int hstmt, int param, int sqlType, int scale) throws SQLException
  {
    Engine.registerOut(hstmt, param, sqlType);
  }

  // ---------------------------------------------------------------- LiteEmbResultSet

  /** The Boolean attributes (8 to 12) come as 1 or 0. */
  public static int jniColAttributesInt(int hdbc, int hstmt, short field, int column) throws SQLException
  {
    Object value = Engine.colAttribute(hstmt, column, field);
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1 : 0;
    return (Integer) value;
  }

  public static String jniColAttributesStr(int hdbc, int hstmt, short field, int column) throws SQLException
  {
    return (String) Engine.colAttribute(hstmt, column, field);
  }

  public static boolean jniFetch(int hdbc, int hstmt) throws SQLException
  {
    return Engine.fetch(hstmt);
  }

  public static int jniNumResultCols(int hdbc, int hstmt) throws SQLException
  {
    return Engine.numResultCols(hstmt);
  }

  private static Object data(int hstmt, int column, int cType) throws SQLException
  {
    return notNull(Engine.getData(hstmt, column, cType));
  }

  public static byte[] jniGetDataBinary(int hdbc, int hstmt, int column) throws SQLException
  {
    return (byte[]) data(hstmt, column, -2);
  }

  /** A new locator holding the column's value. */
  public static int jniGetDataBlob(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Integer) data(hstmt, column, 4);
  }

  public static boolean jniGetDataBool(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Boolean) data(hstmt, column, -7);
  }

  public static byte jniGetDataByte(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Byte) data(hstmt, column, -6);
  }

  public static int jniGetDataClob(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Integer) data(hstmt, column, 4);
  }

  public static java.sql.Date jniGetDataDate(int hdbc, int hstmt, int column) throws SQLException
  {
    return (java.sql.Date) data(hstmt, column, 9);
  }

  public static double jniGetDataDouble(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Double) data(hstmt, column, 8);
  }

  public static float jniGetDataFloat(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Float) data(hstmt, column, 7);
  }

  public static int jniGetDataInt(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Integer) data(hstmt, column, 4);
  }

  /** BIGINT comes as text. */
  public static String jniGetDataLong(int hdbc, int hstmt, int column) throws SQLException
  {
    return (String) data(hstmt, column, 1);
  }

  /** DECIMAL and NUMERIC come as text. */
  public static String jniGetDataNumeric(int hdbc, int hstmt, int column) throws SQLException
  {
    return (String) data(hstmt, column, 1);
  }

  public static short jniGetDataShort(int hdbc, int hstmt, int column) throws SQLException
  {
    return (Short) data(hstmt, column, 5);
  }

  public static String jniGetDataString(int hdbc, int hstmt, int column) throws SQLException
  {
    return (String) data(hstmt, column, 1);
  }

  public static java.sql.Time jniGetDataTime(int hdbc, int hstmt, int column) throws SQLException
  {
    return (java.sql.Time) data(hstmt, column, 10);
  }

  public static java.sql.Timestamp jniGetDataTimestamp(int hdbc, int hstmt, int column) throws SQLException
  {
    return (java.sql.Timestamp) data(hstmt, column, 11);
  }

  /** The next piece of the column; NULL, or no piece left, throws POLJDBCNullException. */
  private static Object piece(int hstmt, int column, boolean binary, int max) throws SQLException
  {
    Engine.Piece p = Engine.getPiece(hstmt, column, binary, max);
    if (p == null || p.remaining == -1)
      throw new POLJDBCNullException();
    return p.data;
  }

  /** Characters go as latin1 bytes. */
  public static byte[] jniGetPartialAscii(int hdbc, int hstmt, int column, int returnSize) throws SQLException
  {
    return ((String) piece(hstmt, column, false, returnSize)).getBytes(StandardCharsets.ISO_8859_1);
  }

  public static byte[] jniGetPartialBinary(int hdbc, int hstmt, int column, int returnSize) throws SQLException
  {
    return (byte[]) piece(hstmt, column, true, returnSize);
  }

  /** returnSize counts bytes, two a character, as the stream writes them. */
  public static String jniGetPartialUnicode(int hdbc, int hstmt, int column, int returnSize) throws SQLException
  {
    return (String) piece(hstmt, column, false, returnSize / 2);
  }

  /** The column's length in bytes, or in characters. */
  public static int jniGetStreamLength(int hdbc, int hstmt, int column, boolean binary) throws SQLException
  {
    Object value = data(hstmt, column, binary ? -2 : 1);
    return binary ? ((byte[]) value).length : ((String) value).length();
  }

  // ---------------------------------------------------------------- LiteEmbLob

  public static int jniNewLob(int hdbc) throws SQLException
  {
    return Engine.newLob(hdbc);
  }

  public static int jniLobSize(int hdbc, int hlob) throws SQLException
  {
    return Engine.lobSize(hlob);
  }

  /** Fills the buffer from its start; returns the count read. */
  public static int jniLobRead(int hdbc, int hlob, int offset, int size, byte[] buffer) throws SQLException
  {
    byte[] data = Engine.lobRead(hlob, offset, size);
    System.arraycopy(data, 0, buffer, 0, data.length);
    return data.length;
  }

  public static int jniLobWrite(int hdbc, int hlob, int offset, int size, byte[] buffer) throws SQLException
  {
    return Engine.lobWrite(hlob, offset, Arrays.copyOf(buffer, size));
  }

  // ---------------------------------------------------------------- POLJDBCConnection

  /** The object-access connection of a connected handle. */
  public static POLConnection jniJACConnection(int hdbc) throws SQLException
  {
    Engine.checkConnected(hdbc);
    return new POLConnection();
  }

  // ---------------------------------------------------------------- AdminToolNative

  public static int startService()
  {
    return Server.startService();
  }

  public static int stopService()
  {
    return Server.stopService();
  }
}
