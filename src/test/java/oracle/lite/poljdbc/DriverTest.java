/*
 * Exercises the thin JDBC driver end to end against standin.Server, which is started once for the
 * class with port 0. Before each test a connection opens on data source "drv" and creates table t
 * with int, long text, double, binary and lob columns; after the test t is dropped and the
 * connection closed, so each test begins with an empty t. url builds the thin URL from the port
 * the server reports. Some tests reach into package internals such as impConn, impStmt, the lob
 * handle and the thin result parser to check what JDBC alone cannot show.
 */
package oracle.lite.poljdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sqlj.runtime.ref.DefaultContext;
import standin.Server;

/** The driver's jobs through DriverManager on the thin URL, against the server stand-in. */
public class DriverTest
{
  private static Server server;
  private Connection conn;

  @BeforeClass
  public static void startServer() throws Exception
  {
    Class.forName("oracle.lite.poljdbc.POLJDBCDriver");
    server = Server.start(0);
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    server.stop();
  }

  static String url(String dsn)
  {
    // An empty host sits between @ and the first colon; for example, port 5000 and "drv" give
    // jdbc:polite4@:5000:drv.
    return "jdbc:polite4@:" + server.getPort() + ":" + dsn;
  }

  @Before
  public void connect() throws Exception
  {
    conn = DriverManager.getConnection(url("drv"), "system", "manager");
    // s is wider than the 2048-character read buffer that the truncation test relies on.
    conn.createStatement().executeUpdate("create table t(i int, s varchar(5000), d double, b varbinary(100), bl blob, cl clob)");
  }

  @After
  public void close() throws Exception
  {
    conn.createStatement().executeUpdate("drop table t");
    conn.close();
  }

  private ResultSet row(String sql) throws SQLException
  {
    ResultSet rs = conn.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    return rs;
  }

  @Test
  public void connectsClosesAndGivesItsURL() throws Exception
  {
    String url = conn.getMetaData().getURL();
    // getURL reports the data source in its DATABASE=drv form, and that form is accepted back by
    // getConnection.
    assertTrue(url, url.startsWith("jdbc:polite4@") && url.endsWith(":" + server.getPort() + ":DATABASE=drv"));
    Connection again = DriverManager.getConnection(url, "system", "manager");
    // Keeps the second connection's channel so its socket can be checked after close.
    LiteThinChannel channel = ((LiteThinJDBCConnection) ((POLJDBCConnection) again).impConn).getLiteThinChannel();
    again.close();
    assertTrue(again.isClosed());
    try
    {
      // On a closed socket, available() must throw; if it returns, the test fails.
      channel.getInputChannel().available();
      fail("socket left open");
    }
    catch (IOException expected)
    {
    }
    conn.close();
    // With both connections closed, the shared static jhenv is back to 0.
    assertEquals(0, LiteThinJDBCConnection.jhenv);
    // Reopens conn so that @After can drop t.
    conn = DriverManager.getConnection(url, "system", "manager");
  }

  @Test
  public void statementsQueryUpdateAndDescribe() throws Exception
  {
    Statement st = conn.createStatement();
    assertEquals(1, st.executeUpdate("insert into t(i, s) values(1, 'one')"));
    // execute returns false for an update, and getUpdateCount then gives its row count.
    assertFalse(st.execute("insert into t(i, s, d) values(2, 'two', 2.5)"));
    assertEquals(1, st.getUpdateCount());
    // With max rows set to 1, only the first row of the descending order (i = 2) comes back, so
    // the second next() is false.
    st.setMaxRows(1);
    st.setQueryTimeout(5);
    st.setCursorName("C1");
    ResultSet rs = st.executeQuery("select i, s, d from t order by i desc");
    assertEquals("C1", rs.getCursorName());
    ResultSetMetaData md = rs.getMetaData();
    assertEquals(3, md.getColumnCount());
    // Names come back upper-cased, while getInt("I") and getDouble("d") find columns in either
    // case.
    assertEquals("S", md.getColumnName(2));
    assertEquals(Types.INTEGER, md.getColumnType(1));
    assertTrue(rs.next());
    assertEquals(2, rs.getInt("I"));
    assertEquals("two", rs.getString(2));
    assertEquals(2.5, rs.getDouble("d"), 0);
    // getObject on an int column yields an Integer.
    assertEquals(new Integer(2), rs.getObject(1));
    assertFalse(rs.next());
    assertEquals(1, st.getMaxRows());
  }

  @Test
  public void aBadStatementGivesTheServersStateAndMessage() throws Exception
  {
    try
    {
      conn.createStatement().executeQuery("select * from missing");
      fail("no error");
    }
    catch (SQLException e)
    {
      // The server's SQLState and message reach the SQLException; the message names the table
      // upper-cased.
      assertEquals("42S02", e.getSQLState());
      assertTrue(e.getMessage(), e.getMessage().contains("MISSING"));
    }
  }

  @Test
  public void textLongerThanTheBufferComesWithAWarning() throws Exception
  {
    conn.createStatement().executeUpdate("insert into t(s) values(repeat('x', 3000))");
    ResultSet rs = row("select s from t");
    // The 3000 stored characters come back as 2048, with SQLState 01004 (data truncated) as the
    // first warning.
    assertEquals(2048, rs.getString(1).length());
    assertEquals("01004", rs.getWarnings().getMessage().substring(0, 5));
  }

  @Test
  public void preparedStatementBindsEveryTypeNullAndStreams() throws Exception
  {
    conn.createStatement().executeUpdate("create table p(s varchar(10), bo boolean, by tinyint, sh smallint, i int,"
      + " l bigint, f real, d double, n number(10,2), b varbinary(10), dt date, tm time, ts timestamp, x int,"
      + " a varchar(10), u varchar(10), bs varbinary(10))");
    PreparedStatement ps = conn.prepareStatement("insert into p values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    // Both runs reuse one prepared statement and bind the same values except i = run, so rebinding
    // after an execute is exercised.
    for (int run = 1; run <= 2; run++)
    {
      ps.setString(1, "abc");
      ps.setBoolean(2, true);
      ps.setByte(3, (byte) 3);
      ps.setShort(4, (short) 4);
      ps.setInt(5, run);
      ps.setLong(6, 1234567890123L);
      ps.setFloat(7, 1.5f);
      ps.setDouble(8, 2.25);
      ps.setBigDecimal(9, new BigDecimal("9.75"));
      ps.setBytes(10, new byte[] {7});
      ps.setDate(11, Date.valueOf("2002-03-04"));
      ps.setTime(12, Time.valueOf("05:06:07"));
      ps.setTimestamp(13, Timestamp.valueOf("2003-04-05 06:07:08"));
      ps.setNull(14, Types.INTEGER);
      ps.setAsciiStream(15, new ByteArrayInputStream("ascii".getBytes()), 5);
      // "uni" in UTF-16BE is 6 bytes for 3 characters.
      ps.setUnicodeStream(16, new ByteArrayInputStream("uni".getBytes("UTF-16BE")), 6);
      ps.setBinaryStream(17, new ByteArrayInputStream(new byte[] {1, 2}), 2);
      assertEquals(1, ps.executeUpdate());
    }
    // Column 18 is the subquery's row count, 2 after both runs.
    ResultSet rs = row("select p.*, (select count(*) from p) from p where i = 2");
    assertEquals("abc", rs.getString(1));
    assertTrue(rs.getBoolean(2));
    assertEquals(3, rs.getByte(3));
    assertEquals(4, rs.getShort(4));
    assertEquals(1234567890123L, rs.getLong(6));
    assertEquals(1.5f, rs.getFloat(7), 0);
    assertEquals(2.25, rs.getDouble(8), 0);
    assertEquals(new BigDecimal("9.75"), rs.getBigDecimal(9));
    assertArrayEquals(new byte[] {7}, rs.getBytes(10));
    assertEquals(Date.valueOf("2002-03-04"), rs.getDate(11));
    assertEquals(Time.valueOf("05:06:07"), rs.getTime(12));
    assertEquals(Timestamp.valueOf("2003-04-05 06:07:08"), rs.getTimestamp(13));
    // A NULL int reads as 0, and only wasNull tells it apart from a real 0.
    assertEquals(0, rs.getInt(14));
    assertTrue(rs.wasNull());
    assertEquals("ascii", rs.getString(15));
    assertEquals("uni", rs.getString(16));
    assertArrayEquals(new byte[] {1, 2}, rs.getBytes(17));
    assertEquals(2, rs.getInt(18));
    PreparedStatement half = conn.prepareStatement("select ? || ? from dual");
    half.setString(1, "a");
    ((LiteJDBCPrepStmt) ((POLJDBCPreparedStatement) half).impStmt).reset(false);
    conn.createStatement().executeUpdate("drop table p");
  }

  @Test
  public void callableStatementReturnsOutAndInOutValues() throws Exception
  {
    // In the escape form the return value is parameter 1, so ABS(-5) comes back as 5 there.
    CallableStatement cs = conn.prepareCall("{? = call ABS(?)}");
    cs.registerOutParameter(1, Types.INTEGER);
    cs.setInt(2, -5);
    cs.execute();
    assertEquals(5, cs.getInt(1));
    // Without the escape, parameter 1 is both IN and OUT, and getString on the INTEGER result
    // gives "7".
    cs = conn.prepareCall("call ABS(?)");
    cs.setInt(1, -7);
    cs.registerOutParameter(1, Types.INTEGER);
    cs.execute();
    assertEquals("7", cs.getString(1));
    assertFalse(cs.wasNull());
    cs = conn.prepareCall("call LOWER(?)");
    // A non-ASCII character must survive the round trip both ways: É goes in and é comes out.
    cs.setString(1, "CAF\u00c9");
    cs.registerOutParameter(1, Types.VARCHAR);
    cs.execute();
    assertEquals("caf\u00e9", cs.getString(1));
  }

  @Test
  public void characterParametersTakeTheirSqlType() throws Exception
  {
    PreparedStatement ps = conn.prepareStatement("select ABS(?) from dual");
    // BIGINT travels as text: Types.BIGINT or the driver code 36870 maps to SQL type -5 and then
    // to C type 1, yet ABS must still see a number.
    ps.setLong(1, -5);
    ResultSet rs = ps.executeQuery();
    assertTrue(rs.next());
    assertEquals(5, rs.getLong(1));
  }

  @Test
  public void getBigDecimalRoundsToTheAskedScale() throws Exception
  {
    // 12.345 at scale 2 gives 12.35, not 12.34, so the last digit is rounded, not cut off.
    assertEquals(new BigDecimal("12.35"), row("select 12.345 from dual").getBigDecimal(1, 2));
  }

  @Test
  public void largeBlobIsReadWhole() throws Exception
  {
    byte[] data = new byte[70000];
    data[69999] = 1;
    Blob blob = conn.createBlob();
    blob.setBytes(1, data);
    // The whole 70000-byte blob, including its last byte set to 1, must come back in one call.
    assertArrayEquals(data, blob.getBytes(1, 70000));
    try
    {
      ((BLOB) blob).lob.getLobVal(0, 70000, data);
      fail("length above a short sent");
    }
    catch (SQLException expected)
    {
    }
  }

  @Test
  public void lobsAreCreatedWrittenBoundAndRead() throws Exception
  {
    Blob blob = conn.createBlob();
    assertEquals(0, blob.length());
    blob.setBytes(1, new byte[] {1, 2, 3});
    Clob clob = conn.createClob();
    clob.setString(1, "text");
    PreparedStatement ps = conn.prepareStatement("insert into t(bl, cl) values(?, ?)");
    ps.setBlob(1, blob);
    ps.setClob(2, clob);
    ps.executeUpdate();
    OracleResultSet rs = (OracleResultSet) row("select bl, cl from t");
    BLOB read = rs.getBLOB(1);
    assertEquals(3, read.length());
    // Asking for 5 bytes from position 2 of a 3-byte blob returns just the 2 that remain.
    assertArrayEquals(new byte[] {2, 3}, read.getBytes(2, 5));
    // Writing at position 4, one past the end, grows the blob to 4 bytes.
    read.setBytes(4, new byte[] {4});
    assertArrayEquals(new byte[] {1, 2, 3, 4}, read.getBytes(1, 4));
    // The substring of "text" from position 2 with length 2 is "ex".
    assertEquals("ex", rs.getClob(2).getSubString(2, 2));
  }

  private static byte[] readAll(InputStream in) throws Exception
  {
    // Sizes the buffer by available() and reads at most 3 bytes per call; for example, 5 bytes
    // come as 3 and then 2, which tests reads across chunk boundaries.
    byte[] all = new byte[in.available()];
    for (int n = 0; n < all.length; )
      n += in.read(all, n, Math.min(3, all.length - n));
    return all;
  }

  @Test
  public void columnStreamsReadInPieces() throws Exception
  {
    conn.createStatement().executeUpdate("insert into t(s, b) values('hello', X'0A0B0C0D0E')");
    assertEquals("hello", new String(readAll(row("select s from t").getAsciiStream(1)), "latin1"));
    assertEquals("hello", new String(readAll(row("select s from t").getUnicodeStream(1)), "UTF-16BE"));
    InputStream binary = row("select b from t").getBinaryStream(1);
    assertArrayEquals(new byte[] {10, 11, 12, 13, 14}, readAll(binary));
    // Once the data is used up, the binary stream returns -1.
    assertEquals(-1, binary.read());
    assertEquals('h', row("select s from t").getUnicodeStream(1).read());
    ResultSet rs = row("select d from t");
    // d was never set, so its stream is null and wasNull turns true.
    assertNull(rs.getBinaryStream(1));
    assertTrue(rs.wasNull());
  }

  @Test
  public void transactionsAndConnectionOptions() throws Exception
  {
    conn.setAutoCommit(false);
    assertFalse(conn.getAutoCommit());
    Statement st = conn.createStatement();
    st.executeUpdate("insert into t(i) values(1)");
    conn.rollback();
    st.executeUpdate("insert into t(i) values(2)");
    conn.commit();
    // The rollback discarded 1 and the commit kept 2, so the sum is 2.
    assertEquals(2, row("select sum(i) from t").getInt(1));
    conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
    assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getTransactionIsolation());
    conn.setReadOnly(true);
    assertTrue(conn.isReadOnly());
    conn.setReadOnly(false);
    // The catalog is the data source name upper-cased.
    assertEquals("DRV", conn.getCatalog());
    String sql = conn.nativeSQL("select {fn ucase('a')} from dual");
    assertTrue(sql, sql.contains("ucase('a')") && !sql.contains("{"));
    // Turns autocommit back on so that @After's drop is committed like the rest.
    conn.setAutoCommit(true);
  }

  @Test
  public void oracleConnectionAndStatementExtras() throws Exception
  {
    OracleConnection oc = (OracleConnection) conn;
    OracleStatement open = (OracleStatement) conn.createStatement();
    oc.setDefaultRowPrefetch(5);
    // The new default prefetch applies to a statement opened before the change as well as to new
    // ones.
    assertEquals(5, open.getRowPrefetch());
    assertEquals(5, ((OracleStatement) conn.createStatement()).getRowPrefetch());
    oc.registerSQLType("NUMS", java.util.ArrayList.class);
    assertEquals("NUMS", oc.getSQLType(new java.util.ArrayList()));
    assertTrue(oc.getJavaObject("NUMS") instanceof java.util.ArrayList);
    assertNull(oc.getJavaObject("NONE"));
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // trace writes through DriverManager's log stream, which is reset to null once the line is
    // captured.
    DriverManager.setLogStream(new PrintStream(log, true));
    oc.trace("traced");
    DriverManager.setLogStream(null);
    assertTrue(log.toString().contains("traced"));
    try
    {
      // A prefetch of 0 is rejected with IllegalArgumentException rather than SQLException.
      oc.setDefaultRowPrefetch(0);
      fail("prefetch 0 accepted");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void sqljDefaultContextReachesEachThreadsConnection() throws Exception
  {
    SQLJThreadConnection.setContext(conn);
    Connection seen = DefaultContext.getDefaultContext().getConnection();
    // The default context hands back the thread-connection object, and its statements reach conn,
    // as the later select of 5 shows.
    assertSame(SQLJThreadConnection.thr, seen);
    seen.createStatement().executeUpdate("insert into t(i) values(5)");
    final Connection[] other = new Connection[1];
    // Another thread that sets a null context sees null and leaves this thread's context set to
    // conn.
    Thread t = new Thread(() -> { SQLJThreadConnection.setContext(null); other[0] = SQLJThreadConnection.thr.getContext(); });
    t.start();
    t.join();
    assertNull(other[0]);
    assertEquals(5, row("select i from t").getInt(1));
    assertSame(conn, SQLJThreadConnection.thr.getContext());
  }

  @Test
  public void urlFormsAndAMalformedURL() throws Exception
  {
    POLJDBCDriver driver = new POLJDBCDriver();
    assertTrue(driver.acceptsURL("jdbc:polite:x") && driver.acceptsURL("jdbc:polite@::x") && driver.acceptsURL("jdbc:polite4@h:1:x"));
    // Given a URL of another driver, connect returns null, as JDBC requires.
    assertNull(driver.connect("jdbc:other:x", new java.util.Properties()));
    // User and password can also come inside the URL, after the DATABASE part.
    DriverManager.getConnection("jdbc:polite4@:" + server.getPort() + ":DATABASE=drv;UID=system;PWD=manager").close();
    try
    {
      DriverManager.getConnection("jdbc:polite4@nohostport", "system", "manager");
      fail("malformed URL accepted");
    }
    catch (SQLException expected)
    {
    }
  }

  @Test
  public void gettersConvertAndReportNull() throws Exception
  {
    conn.createStatement().executeUpdate("insert into t(i, s) values(42, '17')");
    conn.createStatement().executeUpdate("insert into t(i, s) values(null, 'abc')");
    // Ordered by s, '17' comes before 'abc', so the first row is i = 42 with d null.
    ResultSet rs = conn.createStatement().executeQuery("select i, s, d from t order by s");
    assertTrue(rs.next());
    assertEquals("42", rs.getString(1));
    assertEquals(17, rs.getInt(2));
    assertNull(rs.getObject(3));
    assertTrue(rs.wasNull());
    assertTrue(rs.next());
    assertNull(rs.getString(1));
    assertTrue(rs.wasNull());
    try
    {
      // 'abc' cannot become an int, and the error must be an ordinary SQLException, not the null
      // exception.
      rs.getInt(2);
      fail("'abc' read as a number");
    }
    catch (SQLException expected)
    {
      assertFalse(expected instanceof POLJDBCNullException);
    }
    // 2049 bytes, one more than the text buffer holds, must come back whole from a varbinary
    // column.
    assertArrayEquals("a".repeat(2049).getBytes(), row("select cast(repeat('a', 2049) as varbinary(3000)) from dual").getBytes(1));
  }

  @Test
  public void resultTextAboveAsciiKeepsItsCharacters() throws Exception
  {
    byte[] packet = {14, 0, 0, 0, 10, 0, 0, 0, 0, 0, (byte) 0xE9, 0, (byte) 0xE9, 0};
    LiteThinResult res = new LiteThinResult(new DataInputStream(new ByteArrayInputStream(packet)));
    res.readResult();
    assertEquals("\u00e9", res.getString((short) -1));
    assertEquals('\u00e9', res.getChar());
  }

  @Test
  public void closedStatementsRefuseWorkAndCloseTwice() throws Exception
  {
    Statement st = conn.createStatement();
    st.close();
    // A second close on a closed statement must not throw.
    st.close();
    try
    {
      st.executeQuery("select i from t");
      fail("closed statement ran");
    }
    catch (SQLException expected)
    {
    }
    Statement open = conn.createStatement();
    Connection other = DriverManager.getConnection(url("drv"), "system", "manager");
    Statement left = other.createStatement();
    other.close();
    try
    {
      // Statements of a closed connection refuse work, while a statement on another connection
      // that is still open keeps working.
      left.executeQuery("select i from t");
      fail("statement of a closed connection ran");
    }
    catch (SQLException expected)
    {
    }
    open.executeQuery("select i from t").close();
  }
}
