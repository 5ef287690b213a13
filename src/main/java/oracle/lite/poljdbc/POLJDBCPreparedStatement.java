/*
 * Wraps a back-end prepared statement (LiteJDBCPrepStmt) as a JDBC PreparedStatement. The
 * supported value setters box their argument and funnel into setObject. setObject takes a type
 * code from the value's class and passes it to setVal with the mapped SQL type and a scale. Stream
 * setters only declare a data-at-execution parameter and park the stream in the streams table.
 * execute runs the statement and then feeds each stream the back end asks for through sendStream.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * A statement prepared once at creation. Parameters are bound by the driver's Java type codes
 * 36865..36879; stream parameters are sent as data at execution.
 */
public class POLJDBCPreparedStatement extends OracleStatement implements PreparedStatement
{
  /**
   * The stream parameters, by 0-based index: {kind, stream, length}.
   */
  private Hashtable streams = new Hashtable();

  /**
   * The connection's factory builds the back-end statement for sql, and the other constructor then
   * prepares it.
   */
  POLJDBCPreparedStatement(OracleConnection conn, String sql) throws SQLException
  {
    this(conn, conn.impFactory.createPreparedStatement(conn.impConn, sql));
  }

  POLJDBCPreparedStatement(OracleConnection conn, LiteJDBCStmt prepStmt) throws SQLException
  {
    // prepare runs once here, and each execute reuses that preparation until clearParameters
    // prepares again.
    super(conn, prepStmt);
    ((LiteJDBCPrepStmt) impStmt).prepare();
  }

  /**
   * The driver's type code of a value's class.
   */
  private static int getTypeCode(Object x) throws SQLException
  {
    // Each value class maps to one code, so an Integer gives 36869 and a byte[] gives 36874.
    if (x instanceof String) return 36865;
    if (x instanceof Boolean) return 36866;
    if (x instanceof Byte) return 36867;
    if (x instanceof Short) return 36868;
    if (x instanceof Integer) return 36869;
    if (x instanceof Long) return 36870;
    if (x instanceof Float) return 36871;
    if (x instanceof Double) return 36872;
    if (x instanceof BigDecimal) return 36873;
    if (x instanceof byte[]) return 36874;
    if (x instanceof Date) return 36875;
    if (x instanceof Time) return 36876;
    if (x instanceof Timestamp) return 36877;
    if (x instanceof BLOB) return 36878;
    if (x instanceof CLOB) return 36879;
    // Any other class ends in error 5 (Conversion error, SQL state 07006) naming the class. A null
    // x gets no text, so setString(i, null) fails here and NULL has to be bound with setNull.
    POLJDBCErrMsg.throwSQLException(5, (x == null) ? null : x.getClass().getName());
    // This line is never reached, since throwSQLException always throws, but Java still requires a
    // return after the call.
    return 0;
  }

  /**
   * Binds x by its class, as the given SQL type (a java.sql.Types value or a type code).
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
  {
    ((LiteJDBCPrepStmt) impStmt).setVal(parameterIndex, getTypeCode(x),
      POLJDBCSqlmacros.jSQLType2ODBCSQLType(targetSqlType), scale, x);
    // Keys are 0-based, so parameter 3 drops key 2. This forgets a stream bound earlier to the
    // index, and when no streams remain, execute does not poll for data.
    streams.remove(new Integer(parameterIndex - 1));
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
  {
    // targetSqlType only chooses the ODBC SQL type, and the type code still comes from x's class.
    // The scale is 0, so a BigDecimal bound this way goes with scale 0.
    setObject(parameterIndex, x, targetSqlType, 0);
  }

  public void setObject(int parameterIndex, Object x) throws SQLException
  {
    // Here the type code doubles as the target SQL type, and a BigDecimal keeps its own scale: new
    // BigDecimal("12.345") binds with scale 3, and other values bind with 0.
    setObject(parameterIndex, x, getTypeCode(x), (x instanceof BigDecimal) ? ((BigDecimal) x).scale() : 0);
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException
  {
    ((LiteJDBCPrepStmt) impStmt).setNull(parameterIndex, (short) sqlType);
    // sqlType goes to the back end as a short, with no mapping, and like setObject this drops any
    // stream parked for the index.
    streams.remove(new Integer(parameterIndex - 1));
  }

  public void setString(int parameterIndex, String x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException
  {
    // The primitive setters box their value so getTypeCode can pick a code, so a boolean becomes a
    // Boolean and gets code 36866.
    setObject(parameterIndex, new Boolean(x));
  }

  public void setByte(int parameterIndex, byte x) throws SQLException
  {
    setObject(parameterIndex, new Byte(x));
  }

  public void setShort(int parameterIndex, short x) throws SQLException
  {
    setObject(parameterIndex, new Short(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException
  {
    setObject(parameterIndex, new Integer(x));
  }

  public void setLong(int parameterIndex, long x) throws SQLException
  {
    setObject(parameterIndex, new Long(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException
  {
    setObject(parameterIndex, new Float(x));
  }

  public void setDouble(int parameterIndex, double x) throws SQLException
  {
    setObject(parameterIndex, new Double(x));
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  /**
   * x must be this package's BLOB.
   */
  public void setBlob(int parameterIndex, Blob x) throws SQLException
  {
    // Any other Blob implementation matches no test in getTypeCode and fails with error 5 naming
    // its class.
    setObject(parameterIndex, x);
  }

  /**
   * x must be this package's CLOB.
   */
  public void setClob(int parameterIndex, Clob x) throws SQLException
  {
    setObject(parameterIndex, x);
  }

  /**
   * Binds a stream parameter as data at execution; execute sends the stream.
   */
  private void setStream(int parameterIndex, int kind, InputStream x, int length) throws SQLException
  {
    // Binary streams are declared with one pair of back-end type values, and ASCII and Unicode
    // streams share the other pair, so the two text kinds differ only in how sendStream reads
    // them.
    if (kind == LiteJDBCPrepStmt.BINARYSTREAM)
      ((LiteJDBCPrepStmt) impStmt).bindStreamParam(parameterIndex, (short) -2, (short) -4, length);
    else
      ((LiteJDBCPrepStmt) impStmt).bindStreamParam(parameterIndex, (short) 1, (short) -1, length);
    // A second stream bind on the same index replaces the first, and the stream is not read until
    // execute.
    streams.put(new Integer(parameterIndex - 1), new Object[] {new Integer(kind), x, new Integer(length)});
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    setStream(parameterIndex, LiteJDBCPrepStmt.ASCIISTREAM, x, length);
  }

  /**
   * x holds UTF-16BE characters, length bytes of them.
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    setStream(parameterIndex, LiteJDBCPrepStmt.UNICODESTREAM, x, length);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    setStream(parameterIndex, LiteJDBCPrepStmt.BINARYSTREAM, x, length);
  }

  /**
   * Sends up to its length of the stream of parameter index (0-based), in pieces.
   */
  private void sendStream(int index) throws SQLException
  {
    LiteJDBCPrepStmt prep = (LiteJDBCPrepStmt) impStmt;
    Object[] s = (Object[]) streams.get(new Integer(index));
    int kind = ((Integer) s[0]).intValue();
    int left = ((Integer) s[2]).intValue();
    int n;
    try
    {
      if (kind == LiteJDBCPrepStmt.UNICODESTREAM)
      {
        // length counts bytes but the Reader yields UTF-16 chars, so left is halved: 10 bytes send
        // 5 chars, and an odd 7 sends 3.
        Reader in = new InputStreamReader((InputStream) s[1], "UTF-16BE");
        char[] buf = new char[1024];
        // Each read asks for at most min(1024, left) chars and sends them as one String. The loop
        // stops when left reaches 0 or read returns 0 or -1, so a stream shorter than length sends
        // only what it has.
        for (left /= 2; left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0; left -= n)
          prep.setRTStreamVal(new String(buf, 0, n));
      }
      else
      {
        InputStream in = (InputStream) s[1];
        // ASCII and binary data go out in pieces of up to 2048 bytes, tagged with the kind: a
        // length of 5000, read fully, is sent as 2048, 2048 and 904.
        byte[] buf = new byte[2048];
        for (; left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0; left -= n)
          prep.setRTStreamVal((short) kind, buf, n);
      }
    }
    catch (IOException e)
    {
      // A read failure becomes error 3 (General error, SQL state S1000) carrying the IOException's
      // message.
      POLJDBCErrMsg.throwSQLException(3, e.getMessage());
    }
  }

  /**
   * Runs the statement, sending each stream parameter the back end asks for.
   */
  public synchronized boolean execute() throws SQLException
  {
    LiteJDBCPrepStmt prep = (LiteJDBCPrepStmt) impStmt;
    // closeResults comes before the back-end execute, and newResults comes only after every
    // requested stream is sent.
    closeResults();
    prep.execute();
    if (!streams.isEmpty())
    {
      // need is a one-element out parameter. paramData returns the 0-based index used as the
      // streams key and sets need[0] while the back end still wants data, and the loop ends when
      // need[0] is false.
      boolean[] need = new boolean[1];
      for (int p = prep.paramData(need); need[0]; p = prep.paramData(need))
        sendStream(p);
    }
    return newResults();
  }

  public ResultSet executeQuery() throws SQLException
  {
    // Both executeQuery and executeUpdate run the full execute, streams included, and then read
    // its outcome through getResultSet or getUpdateCount.
    execute();
    return getResultSet();
  }

  public int executeUpdate() throws SQLException
  {
    execute();
    return getUpdateCount();
  }

  /**
   * The back end drops its parameter slots on reset, so the statement is prepared again.
   */
  public void clearParameters() throws SQLException
  {
    ((LiteJDBCPrepStmt) impStmt).reset(true);
    ((LiteJDBCPrepStmt) impStmt).prepare();
    // Emptying streams after the new prepare keeps the next execute from sending streams from the
    // old binds.
    streams.clear();
  }

  /**
   * Batching, metadata, the Calendar forms and every stream setter except the three with an int
   * length go to unimp.
   */
  public void addBatch() throws SQLException
  {
    unimp();
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    unimp();
    return null;
  }

  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    unimp();
    return null;
  }

  public void setArray(int parameterIndex, Array x) throws SQLException
  {
    unimp();
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
  {
    unimp();
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
  {
    unimp();
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void setBlob(int parameterIndex, InputStream x) throws SQLException
  {
    unimp();
  }

  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
  {
    unimp();
  }

  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException
  {
    unimp();
  }

  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setClob(int parameterIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void setClob(int parameterIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
  {
    unimp();
  }

  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setNClob(int parameterIndex, Reader x) throws SQLException
  {
    unimp();
  }

  public void setNClob(int parameterIndex, NClob x) throws SQLException
  {
    unimp();
  }

  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException
  {
    unimp();
  }

  public void setNString(int parameterIndex, String x) throws SQLException
  {
    unimp();
  }

  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    unimp();
  }

  public void setRef(int parameterIndex, Ref x) throws SQLException
  {
    unimp();
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException
  {
    unimp();
  }

  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
  {
    unimp();
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
  {
    unimp();
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
  {
    unimp();
  }

  public void setURL(int parameterIndex, URL x) throws SQLException
  {
    unimp();
  }
}
