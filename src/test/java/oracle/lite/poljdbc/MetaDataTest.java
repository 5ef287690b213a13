/*
 * Checks DatabaseMetaData over one thin connection that all tests share. connect starts the server
 * on a free port (0), opens jdbc:polite4 to data source meta and keeps the metadata object; close
 * closes the connection and then stops the server. One test checks answers that come from the
 * database and its catalog, including a table it creates; the other checks values the driver
 * decodes from masks, lists and flags.
 */
package oracle.lite.poljdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Server;

/** Database metadata on a thin connection to the server stand-in. */
public class MetaDataTest
{
  private static Server server;
  private static Connection conn;
  private static DatabaseMetaData md;

  @BeforeClass
  public static void connect() throws Exception
  {
    Class.forName("oracle.lite.poljdbc.POLJDBCDriver");
    server = Server.start(0);
    conn = DriverManager.getConnection("jdbc:polite4@:" + server.getPort() + ":meta", "system", "manager");
    md = conn.getMetaData();
  }

  @AfterClass
  public static void close() throws Exception
  {
    conn.close();
    server.stop();
  }

  @Test
  public void propertiesAndCatalogAreTheServersAnswers() throws Exception
  {
    assertTrue(md.getDatabaseProductName().length() > 0);
    // Only the major.minor.patch shape is checked, since the version text comes from the database.
    assertTrue(md.getDatabaseProductVersion(), md.getDatabaseProductVersion().matches("\\d+\\.\\d+\\.\\d+.*"));
    assertEquals(128, md.getMaxColumnNameLength());
    assertTrue(md.supportsColumnAliasing());
    conn.createStatement().executeUpdate("create table mt(id int primary key, name varchar(10))");
    // Unquoted names are stored upper case, hence MT. Both TABLE and BASE TABLE are requested
    // because the database can report user tables as BASE TABLE.
    ResultSet rs = md.getTables(null, null, "MT", new String[] {"TABLE", "BASE TABLE"});
    assertTrue(rs.next());
    assertEquals("MT", rs.getString("TABLE_NAME"));
    rs = md.getColumns(null, null, "MT", "%");
    assertTrue(rs.next());
    assertEquals("ID", rs.getString("COLUMN_NAME"));
    assertTrue(rs.next());
    assertEquals("NAME", rs.getString(4));
    rs = md.getPrimaryKeys(null, null, "MT");
    assertTrue(rs.next());
    assertEquals("ID", rs.getString("COLUMN_NAME"));
    rs = md.getTypeInfo();
    boolean integer = false;
    // The loop scans every type row, since the position of INTEGER in the list is not fixed.
    while (rs.next())
      integer |= "INTEGER".equals(rs.getString("TYPE_NAME"));
    assertTrue(integer);
  }

  @Test
  public void masksListsAndFlagsAreDecoded() throws Exception
  {
    // The driver turns the server's numeric-function bit mask into this comma-separated list of
    // names.
    assertEquals("CEILING,FLOOR,ROUND,TRUNCATE", md.getNumericFunctions());
    assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
    // SERIALIZABLE is present in the server's isolation mask and NONE is not.
    assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
    assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
    assertTrue(md.supportsOuterJoins());
  }
}
