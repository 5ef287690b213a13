/*
 * Adds OUT and IN OUT parameters to a prepared call whose work is done by an implementation
 * statement that the connection's factory creates. registerOutParameter passes the index, type and
 * scale to that statement and keeps the java.sql.Types value in outTypes. After execution, each
 * getter fetches the raw value through getOutVal, which also sets wasNull, and then converts it:
 * numbers through getNumber as a BigDecimal, dates and times through getMillis, and getObject by
 * the registered type. Parameters must be registered before execution and read after it, and
 * wasNull describes only the most recent read. Named-parameter, Calendar and LOB or stream forms
 * go to unimp.
 */
package oracle.lite.poljdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * A prepared call whose parameters may be OUT or IN OUT. The back end returns each OUT value in
 * its own class; the getters convert it to theirs.
 */
public class POLJDBCCallableStatement extends OraclePreparedStatement implements CallableStatement
{
  /**
   * Set by every getter through getOutVal, so it describes only the last value read. It stays
   * false until the first read.
   */
  private boolean wasNull = false;
  /**
   * The registered java.sql.Types value of each OUT parameter, by index.
   */
  private Hashtable outTypes = new Hashtable();

  /**
   * The implementation statement is built from the connection's impConn and the SQL and handed to
   * the prepared-statement superclass, so input setters and execution use the same statement.
   */
  POLJDBCCallableStatement(OracleConnection conn, String sql) throws SQLException
  {
    super(conn, conn.impFactory.createCallableStatement(conn.impConn, sql));
  }

  /**
   * The implementation statement is called first, so an index it rejects (below 1, for example)
   * throws before the type is recorded. Registering an index again replaces its recorded type.
   * getObject later reads the recorded type.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
  {
    ((LiteJDBCCallableStmt) impStmt).registerOutParam(parameterIndex, sqlType, scale);
    outTypes.put(new Integer(parameterIndex), new Integer(sqlType));
  }

  /**
   * Registers with scale 0.
   */
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
  {
    registerOutParameter(parameterIndex, sqlType, 0);
  }

  /**
   * Holds no new value of its own: it returns the flag that the last getter call set.
   */
  public boolean wasNull() throws SQLException
  {
    return wasNull;
  }

  /**
   * The raw OUT value, or null when it is NULL.
   */
  private Object getOutVal(int parameterIndex) throws SQLException
  {
    // Cleared first so that a NULL read earlier does not mark this value.
    wasNull = false;
    try
    {
      // A NULL value comes back as POLJDBCNullException. An index that is not an OUT or IN OUT
      // parameter throws an SQLException, which passes on to the caller.
      return ((LiteJDBCCallableStmt) impStmt).getOutVal(parameterIndex);
    }
    catch (POLJDBCNullException e)
    {
      wasNull = true;
      return null;
    }
  }

  /**
   * The OUT value as a number (a Boolean is 1 or 0), or null when it is NULL.
   */
  private BigDecimal getNumber(int parameterIndex) throws SQLException
  {
    Object v = getOutVal(parameterIndex);
    // Checked before the text parse because "true" and "false" are not numbers.
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
    try
    {
      // Any other class is parsed from its trimmed text, so " 42 " gives 42 and a Double 1.0E10
      // gives its exponent form, which BigDecimal also accepts.
      return (v == null) ? null : new BigDecimal(v.toString().trim());
    }
    catch (NumberFormatException e)
    {
      // Text that is not a number is reported with error kind 5 and the text. The return that
      // follows is required because the compiler cannot see that the call above ends the method.
      POLJDBCErrMsg.throwSQLException(5, v.toString());
      return null;
    }
  }

  /**
   * The milliseconds of a date, time or timestamp OUT value v, or of its text (kind 0 date, 1 time,
   * 2 timestamp); null when it is NULL.
   */
  private Long getMillis(Object v, int kind) throws SQLException
  {
    // java.util.Date also covers java.sql.Date, Time and Timestamp, so any of them gives its
    // millisecond value directly. A Timestamp keeps only the milliseconds of its nanoseconds here.
    if (v == null || v instanceof java.util.Date)
      return (v == null) ? null : new Long(((java.util.Date) v).getTime());
    String s = v.toString().trim();
    try
    {
      // Text must use the JDBC escape forms: yyyy-mm-dd for kind 0, hh:mm:ss for kind 1 and
      // yyyy-mm-dd hh:mm:ss[.f] for kind 2. Any other form fails in valueOf.
      return new Long(((kind == 0) ? Date.valueOf(s) : (kind == 1) ? Time.valueOf(s) : Timestamp.valueOf(s)).getTime());
    }
    catch (IllegalArgumentException e)
    {
      POLJDBCErrMsg.throwSQLException(5, s);
      return null;
    }
  }

  public String getString(int parameterIndex) throws SQLException
  {
    Object v = getOutVal(parameterIndex);
    // Any class is shown by its own toString, so a java.sql.Date OUT value gives yyyy-mm-dd.
    return (v == null) ? null : v.toString();
  }

  public boolean getBoolean(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    // Any nonzero number is true, -3 included. NULL is false, and wasNull tells the two apart.
    return v != null && v.signum() != 0;
  }

  public byte getByte(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    // byteValue drops the fraction and keeps the low 8 bits, so 2.9 gives 2 and 300 gives 44. NULL
    // gives 0.
    return (v == null) ? 0 : v.byteValue();
  }

  public short getShort(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    // The fraction is dropped and the low 16 bits kept. NULL gives 0.
    return (v == null) ? 0 : v.shortValue();
  }

  public int getInt(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    // The fraction is dropped and the low 32 bits kept, so 7.8 gives 7. NULL gives 0.
    return (v == null) ? 0 : v.intValue();
  }

  public long getLong(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    // NULL gives 0, so only wasNull shows that the value was missing.
    return (v == null) ? 0 : v.longValue();
  }

  public float getFloat(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    return (v == null) ? 0 : v.floatValue();
  }

  public double getDouble(int parameterIndex) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    return (v == null) ? 0 : v.doubleValue();
  }

  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
  {
    BigDecimal v = getNumber(parameterIndex);
    // Half-up rounding to the requested scale, so 2.345 at scale 2 gives 2.35. NULL stays null.
    return (v == null) ? null : v.setScale(scale, BigDecimal.ROUND_HALF_UP);
  }

  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
  {
    // Returns the parsed value at its own scale: "1.50" keeps scale 2.
    return getNumber(parameterIndex);
  }

  public byte[] getBytes(int parameterIndex) throws SQLException
  {
    // The value is returned as the byte array that the implementation statement produced. NULL
    // gives null.
    return (byte[]) getOutVal(parameterIndex);
  }

  public Date getDate(int parameterIndex) throws SQLException
  {
    // A Time or Timestamp value becomes a Date at the same millisecond. Text is parsed as
    // yyyy-mm-dd.
    Long v = getMillis(getOutVal(parameterIndex), 0);
    return (v == null) ? null : new Date(v.longValue());
  }

  public Time getTime(int parameterIndex) throws SQLException
  {
    // Text is parsed as hh:mm:ss.
    Long v = getMillis(getOutVal(parameterIndex), 1);
    return (v == null) ? null : new Time(v.longValue());
  }

  /**
   * A Timestamp comes back as it is, keeping its nanoseconds.
   */
  public Timestamp getTimestamp(int parameterIndex) throws SQLException
  {
    Object v = getOutVal(parameterIndex);
    // Returned before getMillis, which would keep only milliseconds: .123456789 would become
    // .123000000.
    if (v instanceof Timestamp)
      return (Timestamp) v;
    // A Date or Time value, or timestamp text, is rebuilt at its millisecond value.
    Long millis = getMillis(v, 2);
    return (millis == null) ? null : new Timestamp(millis.longValue());
  }

  /**
   * The value as the class of its registered type. BIGINT and the decimal types, which the back
   * end returns as text, become Long and BigDecimal.
   */
  public Object getObject(int parameterIndex) throws SQLException
  {
    Integer type = (Integer) outTypes.get(new Integer(parameterIndex));
    // An index that was never registered falls to OTHER and returns the raw value.
    switch ((type == null) ? Types.OTHER : type.intValue())
    {
      case Types.BIGINT:
        long l = getLong(parameterIndex);
        // getLong gives 0 for NULL, so wasNull, set during that read, decides between null and a
        // Long.
        return wasNull ? null : new Long(l);
      case Types.NUMERIC:
      case Types.DECIMAL:
        // The decimal types come back through getNumber at their parsed scale.
        return getBigDecimal(parameterIndex);
      default:
        // Every other type, dates and strings included, returns the value in the class the
        // implementation statement gave it.
        return getOutVal(parameterIndex);
    }
  }

  public Array getArray(int parameterIndex) throws SQLException
  {
    // Array values are not read. The return after unimp is required because the compiler sees
    // unimp only as a method call.
    unimp();
    return null;
  }

  /**
   * Getters by parameter name all go to unimp: parameters here are known only by index, as
   * outTypes shows.
   */
  public Array getArray(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public BigDecimal getBigDecimal(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Blob getBlob(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Blob getBlob(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public boolean getBoolean(String parameterName) throws SQLException
  {
    unimp();
    return false;
  }

  public byte getByte(String parameterName) throws SQLException
  {
    unimp();
    return 0;
  }

  public byte[] getBytes(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * Streams and LOBs are not built from OUT values.
   */
  public Reader getCharacterStream(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Reader getCharacterStream(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Clob getClob(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Clob getClob(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Date getDate(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * The Calendar forms of getDate, getTime and getTimestamp go to unimp and do not fall back to
   * the forms without a Calendar.
   */
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Date getDate(String parameterName, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public double getDouble(String parameterName) throws SQLException
  {
    unimp();
    return 0;
  }

  public float getFloat(String parameterName) throws SQLException
  {
    unimp();
    return 0;
  }

  public int getInt(String parameterName) throws SQLException
  {
    unimp();
    return 0;
  }

  public long getLong(String parameterName) throws SQLException
  {
    unimp();
    return 0;
  }

  public Reader getNCharacterStream(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Reader getNCharacterStream(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public NClob getNClob(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public NClob getNClob(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public String getNString(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public String getNString(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Object getObject(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * Typed and mapped getObject forms go to unimp. Only the plain index form, which uses outTypes,
   * reads values.
   */
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
  {
    unimp();
    return null;
  }

  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
  {
    unimp();
    return null;
  }

  public <T> T getObject(String parameterName, Class<T> type) throws SQLException
  {
    unimp();
    return null;
  }

  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
  {
    unimp();
    return null;
  }

  public Ref getRef(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public Ref getRef(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public RowId getRowId(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public RowId getRowId(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public SQLXML getSQLXML(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public SQLXML getSQLXML(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public short getShort(String parameterName) throws SQLException
  {
    unimp();
    return 0;
  }

  public String getString(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Time getTime(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Time getTime(int parameterIndex, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Time getTime(String parameterName, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Timestamp getTimestamp(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
  {
    unimp();
    return null;
  }

  public URL getURL(int parameterIndex) throws SQLException
  {
    unimp();
    return null;
  }

  public URL getURL(String parameterName) throws SQLException
  {
    unimp();
    return null;
  }

  /**
   * Registration by name or by type name goes to unimp, so nothing is recorded in outTypes and the
   * implementation statement is not told.
   */
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException
  {
    unimp();
  }

  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    unimp();
  }

  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
  {
    unimp();
  }

  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
  {
    unimp();
  }

  /**
   * Setters by parameter name go to unimp. Inputs are set through the index setters of the
   * prepared-statement superclass.
   */
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException
  {
    unimp();
  }

  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
  {
    unimp();
  }

  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
  {
    unimp();
  }

  public void setBinaryStream(String parameterName, InputStream x) throws SQLException
  {
    unimp();
  }

  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
  {
    unimp();
  }

  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void setBlob(String parameterName, InputStream x) throws SQLException
  {
    unimp();
  }

  public void setBlob(String parameterName, Blob x) throws SQLException
  {
    unimp();
  }

  public void setBlob(String parameterName, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void setBoolean(String parameterName, boolean x) throws SQLException
  {
    unimp();
  }

  public void setByte(String parameterName, byte x) throws SQLException
  {
    unimp();
  }

  public void setBytes(String parameterName, byte[] x) throws SQLException
  {
    unimp();
  }

  public void setCharacterStream(String parameterName, Reader x) throws SQLException
  {
    unimp();
  }

  public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException
  {
    unimp();
  }

  public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setClob(String parameterName, Reader x) throws SQLException
  {
    unimp();
  }

  public void setClob(String parameterName, Clob x) throws SQLException
  {
    unimp();
  }

  public void setClob(String parameterName, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setDate(String parameterName, Date x) throws SQLException
  {
    unimp();
  }

  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
  {
    unimp();
  }

  public void setDouble(String parameterName, double x) throws SQLException
  {
    unimp();
  }

  public void setFloat(String parameterName, float x) throws SQLException
  {
    unimp();
  }

  public void setInt(String parameterName, int x) throws SQLException
  {
    unimp();
  }

  public void setLong(String parameterName, long x) throws SQLException
  {
    unimp();
  }

  public void setNCharacterStream(String parameterName, Reader x) throws SQLException
  {
    unimp();
  }

  public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setNClob(String parameterName, Reader x) throws SQLException
  {
    unimp();
  }

  public void setNClob(String parameterName, NClob x) throws SQLException
  {
    unimp();
  }

  public void setNClob(String parameterName, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setNString(String parameterName, String x) throws SQLException
  {
    unimp();
  }

  /**
   * Setting NULL by name also goes to unimp.
   */
  public void setNull(String parameterName, int sqlType) throws SQLException
  {
    unimp();
  }

  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
  {
    unimp();
  }

  public void setObject(String parameterName, Object x) throws SQLException
  {
    unimp();
  }

  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
  {
    unimp();
  }

  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
  {
    unimp();
  }

  public void setRowId(String parameterName, RowId x) throws SQLException
  {
    unimp();
  }

  public void setSQLXML(String parameterName, SQLXML x) throws SQLException
  {
    unimp();
  }

  public void setShort(String parameterName, short x) throws SQLException
  {
    unimp();
  }

  public void setString(String parameterName, String x) throws SQLException
  {
    unimp();
  }

  public void setTime(String parameterName, Time x) throws SQLException
  {
    unimp();
  }

  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
  {
    unimp();
  }

  public void setTimestamp(String parameterName, Timestamp x) throws SQLException
  {
    unimp();
  }

  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
  {
    unimp();
  }

  /**
   * As with every setter by name, the value is not sent to the implementation statement.
   */
  public void setURL(String parameterName, URL x) throws SQLException
  {
    unimp();
  }
}
