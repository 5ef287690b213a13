/*
 * Turns a statement's back-end cursor into a JDBC ResultSet that moves with next and reads columns
 * by number or label. Each typed getter asks getVal for a java.sql.Types value and then casts or
 * unboxes the result. getVal and getStream clear wasNull first and set it when the back end throws
 * POLJDBCNullException, so wasNull describes the latest value read. The label getters resolve the
 * label through findColumn on every call and reuse the index getters. close drops impRs, and the
 * scrolling, updating and Reader parts of the interface go to unimp.
 */
package oracle.lite.poljdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * A JDBC result set over the back-end result set (impRs) of a statement. The back end converts
 * each column to the type asked for, and reports SQL NULL with a POLJDBCNullException.
 */
public class POLJDBCResultSet implements java.sql.ResultSet
{
  /**
   * The owning statement: its connection's factory supplies the back-end objects, and its impStmt
   * gives the cursor name.
   */
  OracleStatement stmt;
  /**
   * Null once the result set is closed.
   */
  LiteJDBCResultSet impRs;
  /**
   * Only getVal and getStream change this flag, and it stays false until the first column read.
   */
  private boolean wasNull = false;

  POLJDBCResultSet(OracleStatement stmt) throws SQLException
  {
    this.stmt = stmt;
    // The back-end cursor is built here, once, over stmt.impStmt through the connection's factory.
    impRs = stmt.conn.impFactory.createResultSet(stmt.impStmt);
  }

  /**
   * The column's value as the type asked for (a java.sql.Types value), or null when it is NULL.
   */
  private Object getVal(int column, int type, int scale) throws SQLException
  {
    // The flag is cleared before every read so that a NULL seen earlier is not reported for a
    // later non-NULL value.
    wasNull = false;
    try
    {
      return impRs.getVal(column, type, scale);
    }
    catch (POLJDBCNullException e)
    {
      // The back end reports NULL by throwing, and this turns it into a null return with wasNull
      // true, while every other SQLException passes through.
      wasNull = true;
      return null;
    }
  }

  /**
   * The column stream of the given kind: 0 ASCII, 1 Unicode, 2 binary.
   */
  private InputStream getStream(int column, int kind) throws SQLException
  {
    wasNull = false;
    try
    {
      // The kind is narrowed to a short for the factory, which builds the stream over impRs and
      // the column, and NULL is handled as in getVal.
      return stmt.conn.impFactory.createPartialInputStream(impRs, column, (short) kind);
    }
    catch (POLJDBCNullException e)
    {
      wasNull = true;
      return null;
    }
  }

  private int getScale(int column) throws SQLException
  {
    // Column attribute 5 is read as an Integer and used as the column's scale by
    // getBigDecimal(int).
    return ((Integer) impRs.getColAttribute((short) 5, column)).intValue();
  }

  public boolean next() throws SQLException
  {
    // Returns the back end's fetch result unchanged, with no bookkeeping of its own.
    return impRs.fetch();
  }

  /**
   * Frees the cursor. A second close does nothing.
   */
  public synchronized void close() throws SQLException
  {
    // impRs is nulled after its close so a repeat call skips the back end, and synchronized keeps
    // two threads from both passing the null test.
    if (impRs != null)
    {
      impRs.close();
      impRs = null;
    }
  }

  public boolean wasNull() throws SQLException
  {
    return wasNull;
  }

  public String getString(int columnIndex) throws SQLException
  {
    // NULL gives null here, so for object getters wasNull only confirms what the null return
    // already shows.
    return (String) getVal(columnIndex, Types.VARCHAR, 0);
  }

  public boolean getBoolean(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.BIT, 0);
    // NULL reads as false.
    return v != null && ((Boolean) v).booleanValue();
  }

  public byte getByte(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.TINYINT, 0);
    // NULL reads as 0. The value is unboxed through Number, so any Number subclass the back end
    // returns is accepted and narrowed: an Integer 300 would come out as the byte 44.
    return v == null ? 0 : ((Number) v).byteValue();
  }

  public short getShort(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.SMALLINT, 0);
    return v == null ? 0 : ((Number) v).shortValue();
  }

  public int getInt(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.INTEGER, 0);
    // Same pattern as getByte: NULL becomes 0, otherwise the value is the Number's intValue.
    return v == null ? 0 : ((Number) v).intValue();
  }

  public long getLong(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.BIGINT, 0);
    return v == null ? 0 : ((Number) v).longValue();
  }

  public float getFloat(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.FLOAT, 0);
    // For float and double too, NULL comes back as 0 and only wasNull tells it apart from a stored
    // zero.
    return v == null ? 0 : ((Number) v).floatValue();
  }

  public double getDouble(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.DOUBLE, 0);
    return v == null ? 0 : ((Number) v).doubleValue();
  }

  /**
   * The value at the given scale, rounded half up as the embedded back end rounds it; the thin
   * back end gives it at its own scale.
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    // The scale goes to the back end as well as to setScale. At scale 2, 2.345 becomes 2.35 and
    // -2.345 becomes -2.35, and at scale 3, 1.5 is padded to 1.500.
    BigDecimal v = (BigDecimal) getVal(columnIndex, Types.NUMERIC, scale);
    return v == null ? null : v.setScale(scale, BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Keeps the column's own scale.
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    // This makes two back-end calls, the scale attribute first and then the value read at that
    // scale, so the digits after the point follow getScale.
    return getBigDecimal(columnIndex, getScale(columnIndex));
  }

  public byte[] getBytes(int columnIndex) throws SQLException
  {
    // The VARBINARY request returns a byte[], and NULL gives null with wasNull true.
    return (byte[]) getVal(columnIndex, Types.VARBINARY, 0);
  }

  public Date getDate(int columnIndex) throws SQLException
  {
    return (Date) getVal(columnIndex, Types.DATE, 0);
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    return (Time) getVal(columnIndex, Types.TIME, 0);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    return (Timestamp) getVal(columnIndex, Types.TIMESTAMP, 0);
  }

  public Blob getBlob(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.BLOB, 0);
    // The back-end LiteJDBCLob is wrapped in this package's BLOB, the same class the prepared
    // statement's setBlob accepts.
    return v == null ? null : new BLOB((LiteJDBCLob) v);
  }

  public Clob getClob(int columnIndex) throws SQLException
  {
    Object v = getVal(columnIndex, Types.CLOB, 0);
    // As with getBlob, a CLOB wrapper is built only for a non-NULL value.
    return v == null ? null : new CLOB((LiteJDBCLob) v);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    // The kinds are LiteJDBCPrepStmt's constants, the same ones the prepared statement uses for
    // stream binds.
    return getStream(columnIndex, LiteJDBCPrepStmt.ASCIISTREAM);
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    return getStream(columnIndex, LiteJDBCPrepStmt.UNICODESTREAM);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    return getStream(columnIndex, LiteJDBCPrepStmt.BINARYSTREAM);
  }

  /**
   * The value as the class of the column's type.
   */
  public Object getObject(int columnIndex) throws SQLException
  {
    // Column attribute 2 is mapped from the ODBC SQL type to a java.sql.Types value, and that
    // value picks the reader below.
    int type = POLJDBCSqlmacros.ODBCSQLType2jSQLType(
      ((Integer) impRs.getColAttribute((short) 2, columnIndex)).intValue());
    switch (type)
    {
      // NUMERIC and DECIMAL go through getBigDecimal so the result carries the column's scale.
      case Types.NUMERIC:
      case Types.DECIMAL:
        return getBigDecimal(columnIndex);
      // BLOB and CLOB are wrapped as in getBlob and getClob. Every other type is requested as
      // itself, so the class of the result is whatever the back end returns for that type.
      case Types.BLOB:
        return getBlob(columnIndex);
      case Types.CLOB:
        return getClob(columnIndex);
      default:
        return getVal(columnIndex, type, 0);
    }
  }

  public String getString(String columnLabel) throws SQLException
  {
    // Each label getter calls findColumn again, so every read by label scans the columns before
    // reading the value.
    return getString(findColumn(columnLabel));
  }

  public boolean getBoolean(String columnLabel) throws SQLException
  {
    return getBoolean(findColumn(columnLabel));
  }

  public byte getByte(String columnLabel) throws SQLException
  {
    return getByte(findColumn(columnLabel));
  }

  public short getShort(String columnLabel) throws SQLException
  {
    return getShort(findColumn(columnLabel));
  }

  public int getInt(String columnLabel) throws SQLException
  {
    return getInt(findColumn(columnLabel));
  }

  public long getLong(String columnLabel) throws SQLException
  {
    return getLong(findColumn(columnLabel));
  }

  public float getFloat(String columnLabel) throws SQLException
  {
    return getFloat(findColumn(columnLabel));
  }

  public double getDouble(String columnLabel) throws SQLException
  {
    return getDouble(findColumn(columnLabel));
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
  {
    // The label form passes the caller's scale on unchanged, with the same rounding as the index
    // form.
    return getBigDecimal(findColumn(columnLabel), scale);
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException
  {
    return getBigDecimal(findColumn(columnLabel));
  }

  public byte[] getBytes(String columnLabel) throws SQLException
  {
    return getBytes(findColumn(columnLabel));
  }

  public Date getDate(String columnLabel) throws SQLException
  {
    return getDate(findColumn(columnLabel));
  }

  public Time getTime(String columnLabel) throws SQLException
  {
    return getTime(findColumn(columnLabel));
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException
  {
    return getTimestamp(findColumn(columnLabel));
  }

  public Blob getBlob(String columnLabel) throws SQLException
  {
    return getBlob(findColumn(columnLabel));
  }

  public Clob getClob(String columnLabel) throws SQLException
  {
    return getClob(findColumn(columnLabel));
  }

  public InputStream getAsciiStream(String columnLabel) throws SQLException
  {
    return getAsciiStream(findColumn(columnLabel));
  }

  public InputStream getUnicodeStream(String columnLabel) throws SQLException
  {
    return getUnicodeStream(findColumn(columnLabel));
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException
  {
    return getBinaryStream(findColumn(columnLabel));
  }

  public Object getObject(String columnLabel) throws SQLException
  {
    return getObject(findColumn(columnLabel));
  }

  /**
   * Matches the columns' labels without regard to case.
   */
  public int findColumn(String columnLabel) throws SQLException
  {
    int count = impRs.getColumnCount();
    for (int i = 1; i <= count; i++)
    {
      // Attribute 18 holds the label. The first match wins, so with two columns labelled ID the
      // lower index is used, and "id" matches "ID".
      if (columnLabel.equalsIgnoreCase((String) impRs.getColAttribute((short) 18, i)))
        return i;
    }
    // An unknown label is error 1 (Invalid argument, SQL state S1009), with the label as its text.
    POLJDBCErrMsg.throwSQLException(1, columnLabel);
    // This line is never reached, since throwSQLException always throws.
    return 0;
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    // Each call builds a new metadata object over the same impRs.
    return new POLJDBCResultSetMetaData(impRs);
  }

  public Statement getStatement() throws SQLException
  {
    return stmt;
  }

  public String getCursorName() throws SQLException
  {
    // The cursor name comes from the statement's back end, not from impRs.
    return stmt.impStmt.getCursorName();
  }

  public SQLWarning getWarnings() throws SQLException
  {
    // Warnings live on the back-end cursor, and clearWarnings clears them there too.
    return impRs.getWarnings();
  }

  public void clearWarnings() throws SQLException
  {
    impRs.clearWarnings();
  }

  /**
   * Only next moves the cursor; absolute, first, last, previous, relative, beforeFirst and
   * afterLast all go to unimp.
   */
  public boolean absolute(int row) throws SQLException
  {
    unimp();
    return false;
  }

  public void afterLast() throws SQLException
  {
    unimp();
  }

  public void beforeFirst() throws SQLException
  {
    unimp();
  }

  public void cancelRowUpdates() throws SQLException
  {
    unimp();
  }

  public void deleteRow() throws SQLException
  {
    unimp();
  }

  public boolean first() throws SQLException
  {
    unimp();
    return false;
  }

  public Array getArray(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Array getArray(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * Reader-based getters go to unimp, and text columns are read with getString or the ASCII and
   * Unicode stream getters instead.
   */
  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * Concurrency, type, holdability, fetch direction and fetch size are neither reported nor
   * settable here.
   */
  public int getConcurrency() throws SQLException
  {
    unimp();
    return 0;
  }

  /**
   * The Calendar forms of the date and time getters go to unimp, and the plain forms return what
   * the back end gives.
   */
  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public int getFetchDirection() throws SQLException
  {
    unimp();
    return 0;
  }

  public int getFetchSize() throws SQLException
  {
    unimp();
    return 0;
  }

  public int getHoldability() throws SQLException
  {
    unimp();
    return 0;
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  public NClob getNClob(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public NClob getNClob(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  public String getNString(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public String getNString(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * getObject with a target class or a type map goes to unimp, and the one-argument form picks the
   * class from the column type.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
    unimp();
    return null;
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
  {
    unimp();
    return null;
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
  {
    unimp();
    return null;
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
  {
    unimp();
    return null;
  }

  public Ref getRef(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Ref getRef(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * getRow goes to unimp, since the class keeps no row count of its own.
   */
  public int getRow() throws SQLException
  {
    unimp();
    return 0;
  }

  public RowId getRowId(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public RowId getRowId(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public int getType() throws SQLException
  {
    unimp();
    return 0;
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public URL getURL(String columnLabel) throws SQLException
  {
    unimp();
    return null;
  }

  public void insertRow() throws SQLException
  {
    unimp();
  }

  public boolean isAfterLast() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean isBeforeFirst() throws SQLException
  {
    unimp();
    return false;
  }

  /**
   * isClosed goes to unimp, although close marks the set closed by nulling impRs.
   */
  public boolean isClosed() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean isFirst() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean isLast() throws SQLException
  {
    unimp();
    return false;
  }

  /**
   * The wrapper lookups, isWrapperFor and unwrap, both go to unimp.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean last() throws SQLException
  {
    unimp();
    return false;
  }

  public void moveToCurrentRow() throws SQLException
  {
    unimp();
  }

  public void moveToInsertRow() throws SQLException
  {
    unimp();
  }

  public boolean previous() throws SQLException
  {
    unimp();
    return false;
  }

  public void refreshRow() throws SQLException
  {
    unimp();
  }

  public boolean relative(int rows) throws SQLException
  {
    unimp();
    return false;
  }

  public boolean rowDeleted() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean rowInserted() throws SQLException
  {
    unimp();
    return false;
  }

  public boolean rowUpdated() throws SQLException
  {
    unimp();
    return false;
  }

  public void setFetchDirection(int direction) throws SQLException
  {
    unimp();
  }

  public void setFetchSize(int rows) throws SQLException
  {
    unimp();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * Every update method goes to unimp, so no row can be changed through this class; insertRow,
   * updateRow and the row-state queries do the same.
   */
  public void updateArray(int columnIndex, Array x) throws SQLException
  {
    unimp();
  }

  public void updateArray(String columnLabel, Array x) throws SQLException
  {
    unimp();
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
  {
    unimp();
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
  {
    unimp();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    unimp();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
  {
    unimp();
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    unimp();
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
  {
    unimp();
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
  {
    unimp();
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
  {
    unimp();
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    unimp();
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
  {
    unimp();
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void updateBlob(int columnIndex, InputStream x) throws SQLException
  {
    unimp();
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException
  {
    unimp();
  }

  public void updateBlob(String columnLabel, InputStream x) throws SQLException
  {
    unimp();
  }

  public void updateBlob(String columnLabel, Blob x) throws SQLException
  {
    unimp();
  }

  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    unimp();
  }

  public void updateBoolean(String columnLabel, boolean x) throws SQLException
  {
    unimp();
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    unimp();
  }

  public void updateByte(String columnLabel, byte x) throws SQLException
  {
    unimp();
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    unimp();
  }

  public void updateBytes(String columnLabel, byte[] x) throws SQLException
  {
    unimp();
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
  {
    unimp();
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException
  {
    unimp();
  }

  public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateClob(int columnIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException
  {
    unimp();
  }

  public void updateClob(String columnLabel, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateClob(String columnLabel, Clob x) throws SQLException
  {
    unimp();
  }

  public void updateClob(int columnIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateClob(String columnLabel, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    unimp();
  }

  public void updateDate(String columnLabel, Date x) throws SQLException
  {
    unimp();
  }

  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    unimp();
  }

  public void updateDouble(String columnLabel, double x) throws SQLException
  {
    unimp();
  }

  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    unimp();
  }

  public void updateFloat(String columnLabel, float x) throws SQLException
  {
    unimp();
  }

  public void updateInt(int columnIndex, int x) throws SQLException
  {
    unimp();
  }

  public void updateInt(String columnLabel, int x) throws SQLException
  {
    unimp();
  }

  public void updateLong(int columnIndex, long x) throws SQLException
  {
    unimp();
  }

  public void updateLong(String columnLabel, long x) throws SQLException
  {
    unimp();
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateNClob(int columnIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException
  {
    unimp();
  }

  public void updateNClob(String columnLabel, Reader x) throws SQLException
  {
    unimp();
  }

  public void updateNClob(String columnLabel, NClob x) throws SQLException
  {
    unimp();
  }

  public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateNClob(String columnLabel, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void updateNString(int columnIndex, String x) throws SQLException
  {
    unimp();
  }

  public void updateNString(String columnLabel, String x) throws SQLException
  {
    unimp();
  }

  public void updateNull(int columnIndex) throws SQLException
  {
    unimp();
  }

  public void updateNull(String columnLabel) throws SQLException
  {
    unimp();
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    unimp();
  }

  public void updateObject(String columnLabel, Object x) throws SQLException
  {
    unimp();
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
  {
    unimp();
  }

  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
  {
    unimp();
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException
  {
    unimp();
  }

  public void updateRef(String columnLabel, Ref x) throws SQLException
  {
    unimp();
  }

  public void updateRow() throws SQLException
  {
    unimp();
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException
  {
    unimp();
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException
  {
    unimp();
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
  {
    unimp();
  }

  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException
  {
    unimp();
  }

  public void updateShort(int columnIndex, short x) throws SQLException
  {
    unimp();
  }

  public void updateShort(String columnLabel, short x) throws SQLException
  {
    unimp();
  }

  public void updateString(int columnIndex, String x) throws SQLException
  {
    unimp();
  }

  public void updateString(String columnLabel, String x) throws SQLException
  {
    unimp();
  }

  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    unimp();
  }

  public void updateTime(String columnLabel, Time x) throws SQLException
  {
    unimp();
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    unimp();
  }

  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
  {
    unimp();
  }

  /**
   * Every unsupported method in this class calls this one helper, which hands off to
   * POLJDBCConnection.unimp, so their shared behaviour lives in that single method.
   */
  private static void unimp() throws SQLException
  {
    POLJDBCConnection.unimp();
  }
}
