package oracle.lite.poljdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Server;

/** The thin back end through LiteThinJDBCFactory, against the server stand-in. */
public class LiteThinBackEndTest
{
  private static Server server;
  private static final LiteJDBCFactory factory = new LiteThinJDBCFactory();
  private LiteJDBCConnection conn;

  @BeforeClass
  public static void startServer() throws Exception
  {
    server = Server.start(0);
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    server.stop();
  }

  @Before
  public void connect() throws Exception
  {
    conn = factory.createConnection("SERVERPORTNUMBER=" + server.getPort() + ";DSN=thin;UID=system;PWD=manager;");
    exec("create table t(i int, s varchar(5000), d double, n number(10,2), b varbinary(100), dt date, ts timestamp, bl blob, cl clob)");
  }

  @After
  public void close() throws Exception
  {
    exec("drop table t");
    conn.close();
  }

  private void exec(String sql) throws SQLException
  {
    LiteJDBCStmt st = factory.createStatement(conn);
    st.executeDirect(sql);
    st.freeStmt((short) 1);
  }

  private LiteJDBCResultSet query(String sql) throws SQLException
  {
    LiteJDBCStmt st = factory.createStatement(conn);
    st.executeDirect(sql);
    LiteJDBCResultSet rs = factory.createResultSet(st);
    assertTrue(rs.fetch());
    return rs;
  }

  @Test
  public void queryReadsEveryColumnType() throws Exception
  {
    exec("insert into t(i, s, d, n, b, dt, ts) values(7, 'seven', 2.5, 12.34, X'0102', DATE '2001-02-03', TIMESTAMP '2001-02-03 04:05:06.5')");
    LiteJDBCResultSet rs = query("select i, s, d, n, b, dt, ts, i from t");
    assertEquals(8, rs.getColumnCount());
    assertEquals("S", rs.getColAttribute((short) 1, 2));
    assertEquals(new Integer(7), rs.getVal(1, Types.INTEGER, 0));
    assertEquals("seven", rs.getVal(2, Types.VARCHAR, 0));
    assertEquals(new Double(2.5), rs.getVal(3, Types.DOUBLE, 0));
    assertEquals(new BigDecimal("12.34"), rs.getVal(4, Types.DECIMAL, 0));
    assertArrayEquals(new byte[] {1, 2}, (byte[]) rs.getVal(5, Types.VARBINARY, 0));
    assertEquals(Date.valueOf("2001-02-03"), rs.getVal(6, Types.DATE, 0));
    assertEquals(Timestamp.valueOf("2001-02-03 04:05:06.5"), rs.getVal(7, Types.TIMESTAMP, 0));
    assertEquals("7", rs.getVal(8, 36865, 0));
    assertFalse(rs.fetch());
  }

  @Test
  public void preparedStatementTakesEveryTypeAndNullTwice() throws Exception
  {
    exec("create table p(s varchar(10), bo boolean, by tinyint, sh smallint, i int, l bigint, f real, d double,"
         + " n number(10,2), b varbinary(10), dt date, tm time, ts timestamp, x int)");
    LiteJDBCPrepStmt ps = factory.createPreparedStatement(conn, "insert into p values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    assertEquals(14, ps.prepare().length);
    Object[] values = {"abc", Boolean.TRUE, new Byte((byte) 3), new Short((short) 4), new Integer(5), new Long(1234567890123L),
                       new Float(1.5f), new Double(2.25), new BigDecimal("9.75"), new byte[] {7}, Date.valueOf("2002-03-04"),
                       Time.valueOf("05:06:07"), Timestamp.valueOf("2003-04-05 06:07:08")};
    for (int run = 0; run < 2; run++)
    {
      for (int i = 0; i < values.length; i++)
        ps.setVal(i + 1, 36865 + i, POLJDBCSqlmacros.jSQLType2ODBCSQLType(36865 + i), 0, values[i]);
      ps.setNull(14, (short) Types.INTEGER);
      ps.execute();
      assertEquals(1, ps.rowCount());
    }
    LiteJDBCResultSet rs = query("select s, bo, by, sh, i, l, f, d, n, b, dt, tm, ts, x, count(*) over () from p");
    for (int i = 0; i < values.length; i++)
    {
      Object v = rs.getVal(i + 1, 36865 + i, 2);
      if (v instanceof byte[])
        assertArrayEquals((byte[]) values[i], (byte[]) v);
      else
        assertEquals(values[i], v);
    }
    try
    {
      rs.getVal(14, Types.INTEGER, 0);
      fail("NULL read as a value");
    }
    catch (POLJDBCNullException expected)
    {
    }
    assertEquals(new Integer(2), rs.getVal(15, Types.INTEGER, 0));
    exec("drop table p");
  }

  @Test
  public void streamParameterIsSentAtExecution() throws Exception
  {
    LiteJDBCPrepStmt ps = factory.createPreparedStatement(conn, "insert into t(i, s) values(1, ?)");
    ps.prepare();
    ps.bindStreamParam(1, (short) 1, (short) -1, 6);
    assertFalse(ps.execute());
    boolean[] need = {false};
    assertEquals(0, ps.paramData(need));
    assertTrue(need[0]);
    ps.setRTStreamVal((short) 0, "abc".getBytes(), 3);
    ps.setRTStreamVal("def");
    ps.paramData(need);
    assertFalse(need[0]);
    assertEquals("abcdef", query("select s from t").getVal(1, Types.VARCHAR, 0));
  }

  @Test
  public void callableStatementReturnsItsOutValue() throws Exception
  {
    LiteJDBCCallableStmt cs = factory.createCallableStatement(conn, "{? = call ABS(?)}");
    cs.prepare();
    cs.registerOutParam(1, Types.INTEGER, 0);
    cs.setVal(2, 36869, 4, 0, new Integer(-5));
    cs.execute();
    assertEquals(new Integer(5), cs.getOutVal(1));
  }

  @Test
  public void lobsAreWrittenBoundAndReadBack() throws Exception
  {
    BLOB blob = new BLOB(factory.createBlob(conn));
    blob.setBytes(1, new byte[] {1, 2, 3});
    CLOB clob = new CLOB(factory.createClob(conn));
    clob.setString(1, "text");
    LiteJDBCPrepStmt ps = factory.createPreparedStatement(conn, "insert into t(bl, cl) values(?, ?)");
    ps.prepare();
    ps.setVal(1, 36878, -401, 0, blob);
    ps.setVal(2, 36879, -402, 0, clob);
    ps.execute();
    LiteJDBCResultSet rs = query("select bl, cl from t");
    assertArrayEquals(new byte[] {2, 3}, new BLOB((LiteJDBCLob) rs.getVal(1, Types.BLOB, 0)).getBytes(2, 5));
    assertEquals("text", new CLOB((LiteJDBCLob) rs.getVal(2, Types.CLOB, 0)).getSubString(1, 10));
  }

  private byte[] readStream(short kind) throws Exception
  {
    LiteJDBCResultSet rs = query("select s, b from t");
    InputStream in = factory.createPartialInputStream(rs, kind == 2 ? 2 : 1, kind);
    byte[] all = new byte[in.available()];
    int n = 0;
    while (n < all.length)
      n += in.read(all, n, Math.min(3, all.length - n));
    return all;
  }

  @Test
  public void columnStreamsReadInPieces() throws Exception
  {
    exec("insert into t(s, b) values('hello', X'0A0B0C0D0E')");
    assertEquals("hello", new String(readStream((short) 0), "latin1"));
    assertArrayEquals(new byte[] {10, 11, 12, 13, 14}, readStream((short) 2));
    assertEquals("hello", new String(readStream((short) 1), "UTF-16BE"));
  }

  @Test
  public void transactionsFollowAutocommitAndIsolation() throws Exception
  {
    conn.setOption((short) 102, Boolean.FALSE);
    assertEquals(Boolean.FALSE, conn.getOption((short) 102));
    exec("insert into t(i) values(1)");
    conn.endTxn((short) 1);
    exec("insert into t(i) values(2)");
    conn.endTxn((short) 0);
    assertEquals(new Integer(2), query("select sum(i) from t").getVal(1, Types.INTEGER, 0));
    conn.setOption((short) 108, new Integer(8));
    assertEquals(new Integer(8), conn.getOption((short) 108));
    assertNotNull(conn.nativeSql("select {fn ucase('a')} from dual"));
  }

  @Test
  public void badStatementGivesTheServersStateAndMessage() throws Exception
  {
    try
    {
      exec("select * from missing");
      fail("no error");
    }
    catch (SQLException e)
    {
      assertEquals("42S02", e.getSQLState());
      assertTrue(e.getMessage(), e.getMessage().contains("MISSING"));
    }
  }

  @Test
  public void longTextIsCutToTheBufferWithAWarning() throws Exception
  {
    exec("insert into t(s) values(repeat('x', 3000))");
    LiteJDBCResultSet rs = query("select s from t");
    assertEquals(2048, ((String) rs.getVal(1, Types.VARCHAR, 0)).length());
    assertEquals("01004", rs.getWarnings().getMessage().substring(0, 5));
  }
}
