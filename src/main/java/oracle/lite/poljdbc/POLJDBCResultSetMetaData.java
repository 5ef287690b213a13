/*
 * Answers JDBC column metadata by asking the wrapped LiteJDBCResultSet for one column attribute
 * per call, picked by a fixed ODBC 2 code, with nothing cached between calls. Three private
 * helpers cast the returned Object to Integer, Boolean or String, so each code must come back from
 * the back end as that type or a ClassCastException follows. The column type is mapped from ODBC
 * to java.sql.Types through POLJDBCSqlmacros, and two boolean answers are negations of the back
 * end's flags.
 */
package oracle.lite.poljdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The columns of a result set, read through the back end's column attributes (ODBC 2
 * SQL_COLUMN_* codes).
 */
public class POLJDBCResultSetMetaData implements ResultSetMetaData
{
  /**
   * The result set that every attribute query goes to; only the package-private constructor sets
   * it, so only code in this package builds the metadata.
   */
  private LiteJDBCResultSet impRs;

  POLJDBCResultSetMetaData(LiteJDBCResultSet impRs)
  {
    this.impRs = impRs;
  }

  /**
   * The attribute codes used here run from 1 to 18, so narrowing them to short never changes their
   * value.
   */
  private int getInt(int attribute, int column) throws SQLException
  {
    return ((Integer) impRs.getColAttribute((short) attribute, column)).intValue();
  }

  private boolean getBoolean(int attribute, int column) throws SQLException
  {
    return ((Boolean) impRs.getColAttribute((short) attribute, column)).booleanValue();
  }

  private String getString(int attribute, int column) throws SQLException
  {
    return (String) impRs.getColAttribute((short) attribute, column);
  }

  public int getColumnCount() throws SQLException
  {
    return impRs.getColumnCount();
  }

  public String getColumnName(int column) throws SQLException
  {
    return getString(1, column);
  }

  public int getColumnType(int column) throws SQLException
  {
    // ODBCSQLType2jSQLType maps 9, 10 and 11 to DATE, TIME and TIMESTAMP and -401 and -402 to BLOB
    // and CLOB, and returns every other code unchanged; for example 4 stays 4, which is
    // Types.INTEGER.
    return POLJDBCSqlmacros.ODBCSQLType2jSQLType(getInt(2, column));
  }

  public int getPrecision(int column) throws SQLException
  {
    return getInt(4, column);
  }

  public int getScale(int column) throws SQLException
  {
    return getInt(5, column);
  }

  public int getColumnDisplaySize(int column) throws SQLException
  {
    return getInt(6, column);
  }

  /**
   * ODBC's 0 no nulls, 1 nullable, 2 unknown are JDBC's values too.
   */
  public int isNullable(int column) throws SQLException
  {
    return getInt(7, column);
  }

  public boolean isSigned(int column) throws SQLException
  {
    // Attribute 8 is ODBC's unsigned flag, so a column reported as unsigned answers false here.
    return !getBoolean(8, column);
  }

  public boolean isCurrency(int column) throws SQLException
  {
    return getBoolean(9, column);
  }

  public boolean isReadOnly(int column) throws SQLException
  {
    // Attribute 10 is the updatable flag: read-only is its negation, while isWritable and
    // isDefinitelyWritable both return it unchanged.
    return !getBoolean(10, column);
  }

  public boolean isWritable(int column) throws SQLException
  {
    return getBoolean(10, column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException
  {
    return getBoolean(10, column);
  }

  public boolean isAutoIncrement(int column) throws SQLException
  {
    return getBoolean(11, column);
  }

  public boolean isCaseSensitive(int column) throws SQLException
  {
    return getBoolean(12, column);
  }

  /**
   * Searchable unless ODBC says SQL_UNSEARCHABLE (0).
   */
  public boolean isSearchable(int column) throws SQLException
  {
    return getInt(13, column) != 0;
  }

  public String getColumnTypeName(int column) throws SQLException
  {
    return getString(14, column);
  }

  public String getTableName(int column) throws SQLException
  {
    return getString(15, column);
  }

  public String getSchemaName(int column) throws SQLException
  {
    return getString(16, column);
  }

  public String getCatalogName(int column) throws SQLException
  {
    return getString(17, column);
  }

  public String getColumnLabel(int column) throws SQLException
  {
    return getString(18, column);
  }

  public String getColumnClassName(int column) throws SQLException
  {
    // These three members hand off to unimp; if that call returns without throwing, the caller
    // gets null or false.
    unimp();
    return null;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    unimp();
    return false;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    unimp();
    return null;
  }

  private static void unimp() throws SQLException
  {
    POLJDBCConnection.unimp();
  }
}
