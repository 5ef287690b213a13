/*
 * Runs the driver's embedded (jdbc:polite:) and type-2 (jdbc:polite@::) URLs end to end. In each
 * test, SQL goes in through Statement, PreparedStatement or CallableStatement, and values come
 * back through ResultSet or OUT parameters, so that both type conversions and NULL handling are
 * checked. loadDriver must run before any test, so that DriverManager has a driver for these URLs.
 */
package oracle.lite.poljdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The embedded and type-2 back ends through DriverManager, over the native library stand-in; each
 * test takes a data source of its own, which is a fresh database.
 */
public class LiteEmbBackEndTest
{
  @BeforeClass
  public static void loadDriver() throws Exception
  {
    Class.forName("oracle.lite.poljdbc.POLJDBCDriver");
  }

  /**
   * Every test logs in as SYSTEM / MANAGER, the administrator that Engine gives each database when
   * it first creates it.
   */
  private static Connection connect(String url) throws SQLException
  {
    return DriverManager.getConnection(url, "system", "manager");
  }

  @Test
  public void preparedInsertAndQueryTypes() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb1"))
    {
      assertEquals("jdbc:polite:emb1", conn.getMetaData().getURL());
      conn.createStatement().executeUpdate(
        "create table t(i int, s varchar(20), d double, n number(10,2), dt date, ts timestamp, b varbinary(10))");
      PreparedStatement ps = conn.prepareStatement("insert into t values(?, ?, ?, ?, ?, ?, ?)");
      ps.setInt(1, 42);
      ps.setString(2, "hello");
      ps.setDouble(3, 2.5);
      ps.setBigDecimal(4, new BigDecimal("12.34"));
      ps.setDate(5, Date.valueOf("2024-01-02"));
      ps.setTimestamp(6, Timestamp.valueOf("2024-01-02 03:04:05"));
      ps.setBytes(7, new byte[] {1, 2, 3});
      assertEquals(1, ps.executeUpdate());
      // Binds NULL to all seven columns, VARBINARY for the binary column and VARCHAR for the rest,
      // which gives a second row made only of NULLs.
      for (int i = 1; i <= 7; i++)
        ps.setNull(i, i == 7 ? Types.VARBINARY : Types.VARCHAR);
      ps.executeUpdate();
      // nulls last puts the row with 42 first and the all-NULL row second, whatever the database
      // does with NULL by default.
      ResultSet rs = conn.createStatement().executeQuery("select * from t order by i nulls last");
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
      assertEquals("hello", rs.getString("s"));
      assertEquals(2.5, rs.getDouble(3), 0);
      // compareTo is used instead of equals because equals also compares scale, so a value read
      // back as 12.340 would fail equals.
      assertEquals(0, new BigDecimal("12.34").compareTo(rs.getBigDecimal(4)));
      assertEquals(Date.valueOf("2024-01-02"), rs.getDate(5));
      assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp(6));
      assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(7));
      // This reads the INT column a second time as text, and wasNull then reports on that last
      // read.
      assertEquals("42", rs.getString(1));
      assertFalse(rs.wasNull());
      assertTrue(rs.next());
      // getInt gives 0 for SQL NULL, so only wasNull tells this apart from a stored 0.
      assertEquals(0, rs.getInt(1));
      assertTrue(rs.wasNull());
      assertEquals(null, rs.getString(2));
      assertFalse(rs.next());
    }
  }

  @Test
  public void numberValuesComeBackWhole() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb9"))
    {
      ResultSet rs = conn.createStatement().executeQuery("select cast(12.345 as number) * 2 from dual");
      assertTrue(rs.next());
      // assertEquals uses BigDecimal.equals, which checks scale, so the result must be exactly
      // 24.69 with scale 2; 24.690 would fail.
      assertEquals(new BigDecimal("24.69"), rs.getObject(1));
      rs = conn.createStatement().executeQuery("select cast(1.025E-7 as number) from dual");
      assertTrue(rs.next());
      // 1.025E-7 is 0.0000001025, and at scale 9 the expected 0.000000103 requires the trailing 5
      // to round up.
      assertEquals(new BigDecimal("0.000000103"), rs.getBigDecimal(1, 9));
    }
  }

  @Test
  public void eachExecuteWithAStreamParameterRunsOnce() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb10"))
    {
      conn.createStatement().executeUpdate("create table t(s varchar(9))");
      PreparedStatement ps = conn.prepareStatement("insert into t values(?)");
      // The stream is bound once and executed twice, and the count of 2 below requires each
      // executeUpdate to insert one row.
      ps.setAsciiStream(1, new ByteArrayInputStream(new byte[] {65}), 1);
      ps.executeUpdate();
      ps.executeUpdate();
      ResultSet rs = conn.createStatement().executeQuery("select count(*) from t");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
    }
  }

  @Test
  public void callableOutValue() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb2"))
    {
      // In the call escape, parameter 1 is the returned value and parameter 2 the input, so
      // ABS(-5) gives 5.
      CallableStatement cs = conn.prepareCall("{? = call ABS(?)}");
      cs.registerOutParameter(1, Types.INTEGER);
      cs.setInt(2, -5);
      cs.execute();
      assertEquals(5, cs.getInt(1));
    }
  }

  @Test
  public void blobWrittenAndRead() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb3"))
    {
      conn.createStatement().executeUpdate("create table t(b blob)");
      Blob blob = conn.createBlob();
      // Blob positions are 1-based. The first write fills positions 1 to 3 with 7, 8, 9, and the
      // second overwrites position 3 with 6, giving 7, 8, 6 with length still 3.
      assertEquals(3, blob.setBytes(1, new byte[] {7, 8, 9}));
      assertEquals(1, blob.setBytes(3, new byte[] {6}));
      PreparedStatement ps = conn.prepareStatement("insert into t values(?)");
      ps.setBlob(1, blob);
      ps.executeUpdate();
      ResultSet rs = conn.createStatement().executeQuery("select b from t");
      assertTrue(rs.next());
      Blob read = rs.getBlob(1);
      assertEquals(3, read.length());
      // This asks for five bytes from position 2 but only two exist, so it must return 8, 6 rather
      // than fail.
      assertArrayEquals(new byte[] {8, 6}, read.getBytes(2, 5));
    }
  }

  @Test
  public void columnStreams() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb4"))
    {
      conn.createStatement().executeUpdate("create table t(s varchar(100), b varbinary(100))");
      // latin1 maps each character to one byte, so the byte count is also the character length
      // passed below.
      byte[] text = "streamed text".getBytes("latin1");
      // Zero and negative byte values check that binary data survives without sign or terminator
      // trouble.
      byte[] bytes = {0, -1, 5, 127, -128};
      PreparedStatement ps = conn.prepareStatement("insert into t values(?, ?)");
      ps.setAsciiStream(1, new ByteArrayInputStream(text), text.length);
      ps.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
      ps.executeUpdate();
      ResultSet rs = conn.createStatement().executeQuery("select s, b from t");
      assertTrue(rs.next());
      assertArrayEquals(text, rs.getAsciiStream(1).readAllBytes());
      assertArrayEquals(bytes, rs.getBinaryStream(2).readAllBytes());
      InputStream unicode = rs.getUnicodeStream(1);
      assertEquals('s', unicode.read());
      // Closing the statement that produced rs must make the stream already taken from it fail on
      // its next read with IOException.
      rs.getStatement().close();
      try
      {
        unicode.read();
        fail("read after close");
      }
      catch (IOException expected)
      {
      }
    }
  }

  @Test
  public void type2QueryAndUrl() throws Exception
  {
    // getURL must return the type-2 form unchanged, just as it does for the embedded form.
    try (Connection conn = connect("jdbc:polite@::emb5"))
    {
      assertEquals("jdbc:polite@::emb5", conn.getMetaData().getURL());
      ResultSet rs = conn.createStatement().executeQuery("select 6 * 7 from dual");
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
    }
  }

  @Test
  public void storedProcedureConnection() throws Exception
  {
    // Engine keeps an administrator connection open for each database, so emb6 still exists after
    // this close.
    connect("jdbc:polite:emb6").close();
    LiteEmbJDBCConnection engineConn = new LiteEmbJDBCConnection();
    engineConn.connect("DSN=emb6;UID=system;PWD=manager;");
    // Wraps the raw engine handle as a connection for stored-procedure code; the two try blocks
    // check that such a connection refuses commit and rollback.
    OracleConnection conn = new OracleConnection(engineConn.getConnectionHdl());
    ResultSet rs = conn.createStatement().executeQuery("select 1 from dual");
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
    try
    {
      conn.commit();
      fail("commit");
    }
    catch (SQLException e)
    {
    }
    try
    {
      conn.rollback();
      fail("rollback");
    }
    catch (SQLException e)
    {
    }
    conn.close();
    // The wrapper is closed first, then the engine connection that owns the handle.
    engineConn.close();
  }

  @Test
  public void jacConnection() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb7"))
    {
      assertTrue(((OracleConnection) conn).getJACConnection() instanceof oracle.lite.jac.POLConnection);
    }
  }

  @Test
  public void nullColumnStreamIsNull() throws Exception
  {
    try (Connection conn = connect("jdbc:polite:emb8"))
    {
      ResultSet rs = conn.createStatement().executeQuery("select cast(null as varchar(5)) from dual");
      assertTrue(rs.next());
      // A NULL column must give a null stream, not an empty one, and must set wasNull.
      assertEquals(null, rs.getAsciiStream(1));
      assertTrue(rs.wasNull());
    }
  }
}
