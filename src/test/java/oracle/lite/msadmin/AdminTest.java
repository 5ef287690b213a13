/*
 * Exercises DBBean and ServerStatus against the live database service. The bean helper builds each
 * bean as a page would and asserts that connect returns null, which the bean uses to report
 * success. Most tests make a new bean after each administrative call such as createUser,
 * changeRole or removeUser. All tests share one service and one database, so a user may already
 * exist when a helper creates it again, and the service is stopped once after every test has run.
 * One test puts a scripted socket in the service's place to check how ServerStatus reads a reply
 * that arrives in pieces.
 */
package oracle.lite.msadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.lite.web.servlet.OraHttpServletRequest;
import oracle.lite.web.servlet.UserProfile;

/**
 * DBBean's jobs, as the web server's pages run them: the service on port 100 (the port the status
 * tool asks), the embedded connection on data source "admin".
 */
public class AdminTest
{
  @BeforeClass
  public static void loadDriver() throws Exception
  {
    // Loads the driver class by name, the usual way JDBC drivers are registered, before any test
    // opens a jdbc:polite URL.
    Class.forName("oracle.lite.poljdbc.POLJDBCDriver");
  }

  @AfterClass
  public static void stopService()
  {
    // Several tests leave the service running, including the status test, which ends by starting
    // it again through controlServer.
    AdminToolNative.stopService();
  }

  /** A bean as a page sets it up, connected as the given user. */
  private static DBBean bean(String user, String password)
  {
    DBBean bean = new DBBean();
    bean.setUsername(user);
    bean.setPassword(password);
    bean.setDSN("admin");
    // connect returns null on success and a message otherwise ("DB URL wrong" for a bad password),
    // so any failed login stops the test here, at setup.
    assertNull(bean.connect());
    return bean;
  }

  private static DBBean bean()
  {
    return bean("system", "manager");
  }

  private static OraHttpServletRequest request(String name, String... values)
  {
    Map<String, String[]> parameters = new HashMap<>();
    parameters.put(name, values);
    // Maps the single parameter name to all given values; for example, request("userstodrop",
    // "A1", "A2") gives userstodrop -> [A1, A2], and request("x") gives an empty array. The
    // profile logs in as system to the same admin data source.
    return new OraHttpServletRequest(parameters, new UserProfile("jdbc:polite:admin", "system", "manager"));
  }

  @Test
  public void serviceStatusAndConnectedUsers() throws Exception
  {
    DBBean bean = bean();
    bean.setVersion();
    // Stopping first, without checking the reply, means the next start begins from a stopped
    // service whatever an earlier test left behind; the second start then checks the "already
    // running" reply.
    bean.stopService();
    assertEquals("Database service started successfully", bean.startService());
    assertEquals("Database service already running", bean.startService());
    // A thin client on port 100 makes SYSTEM the one connected user that the status page and the
    // count should show.
    try (Connection client = DriverManager.getConnection("jdbc:polite4@:100:admin", "system", "manager"))
    {
      assertTrue(bean.isServerRunning());
      String page = bean.getServerStatus();
      assertTrue(page, page.contains("<td>SYSTEM<br></td>") && page.contains("<td>H2 "));
      assertEquals(1, bean.getNumberOfConnectedUsers());
    }
    // controlServer toggles the service: here it stops the running service, and further down, with
    // the service stopped, it starts it again.
    assertEquals("Database service stopped successfully", bean.controlServer());
    assertFalse(bean.isServerRunning());
    assertTrue(bean.getServerStatus().contains("Server is not running"));
    // With the service down, the count falls to 0 and the page reports that the server is not
    // running.
    assertEquals(0, bean.getNumberOfConnectedUsers());
    assertEquals("Database service already stopped", bean.stopService());
    assertEquals("Database service started successfully", bean.controlServer());
    bean.close();
  }

  @Test
  public void serverStatusPrintsThePageWithTheConnectedClients() throws Exception
  {
    AdminToolNative.stopService();
    // The restart makes sure a service is listening when the status tool connects.
    AdminToolNative.startService();
    try (Connection client = DriverManager.getConnection("jdbc:polite4@:100:status", "system", "manager"))
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // ServerStatus.main prints its page to System.out, so stdout is swapped for an autoflushing
      // buffer and put back in finally, even if main throws.
      System.setOut(new PrintStream(out, true));
      try
      {
        ServerStatus.main(new String[0]);
      }
      finally
      {
        System.setOut(stdout);
      }
      String page = out.toString();
      // The Path cell carries the data source name from the client's URL, here "status".
      assertTrue(page, page.contains("<td>SYSTEM<br></td>") && page.contains("Path</td><td>status</td>"));
      assertTrue(page.contains("Connections</td><td>1</td>"));
    }
  }

  @Test
  public void serverStatusReadsAFieldThatArrivesInTwoPieces() throws Exception
  {
    // Frees port 100 so the scripted ServerSocket below can bind it.
    AdminToolNative.stopService();
    // the server's replies: connect; status with 2 connections; the connections, the first SYSTEM's; disconnect
    ByteBuffer reply = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
    reply.put(new byte[10]).put(new byte[14]).putShort((short) 100).putInt(0).putInt(2).put(new byte[24]);
    reply.put(new byte[22]).putShort((short) 6).putInt(0).put("SYS".getBytes());
    // split falls right after "SYS", so the first write ends partway through the name and "TEM"
    // arrives in the second write.
    int split = reply.position();
    reply.put("TEM".getBytes()).put(new byte[18]).put(new byte[46]).put(new byte[10]);
    try (ServerSocket server = new ServerSocket(100))
    {
      Thread peer = new Thread(() -> {
        try (Socket s = server.accept())
        {
          // The read timeout stops the peer thread from hanging if the client never sends its
          // requests.
          s.setSoTimeout(5000);
          s.getOutputStream().write(reply.array(), 0, split);
          // The pause makes it likely that the client reads the first part on its own before the
          // rest arrives.
          Thread.sleep(300);
          s.getOutputStream().write(reply.array(), split, reply.position() - split);
          // Reads 68 bytes (12 + 12 + 16 + 16 + 12) of the client's requests before the socket
          // closes. The peer swallows its own exceptions, so only the assertion on the page
          // decides this test.
          s.getInputStream().readNBytes(12 + 12 + 16 + 16 + 12);
        }
        catch (Exception e)
        {
        }
      });
      peer.start();
      String page = ServerStatus.getServerStat("v");
      assertTrue(page, page.contains("<td>SYSTEM<br></td>"));
      // The ServerSocket closes at the end of the try even when the assertion fails before the
      // join.
      peer.join();
    }
  }

  @Test
  public void markupInNamesIsEscapedOnThePages() throws Exception
  {
    DBBean bean = bean();
    // The new user is stored upper-cased as <B>, so the status page must show it escaped as
    // &lt;B&gt;.
    bean.setTargetuser("<b>");
    bean.setTargetpassword1("pw");
    assertNull(bean.createUser());
    AdminToolNative.stopService();
    AdminToolNative.startService();
    try (Connection client = DriverManager.getConnection("jdbc:polite4@:100:admin", "<B>", "pw"))
    {
      String page = ServerStatus.getServerStat("v");
      assertTrue(page, page.contains("<td>&lt;B&gt;<br></td>"));
    }
    bean = bean();
    bean.setUserquery("<b>");
    // The user search list must escape the name too and must never contain the raw <B>.
    String users = bean.formatShowUsers(bean.findUsers());
    assertTrue(users, users.contains("&lt;B&gt;") && !users.contains("<B>"));
    bean.setTargetuser("<b>");
    bean.setPrivInfo();
    assertTrue(bean.getTargetuserinfo().contains("<td>&lt;B&gt;</td>"));
  }

  @Test
  public void connectsByDataSourceAndByProfileAndRefusesAWrongPassword() throws Exception
  {
    DBBean bean = new DBBean();
    // This bean has no username, password or DSN set, yet connecting through a request succeeds
    // with the profile's system/manager login.
    assertNull(bean.connect(request("x")));
    bean.setTargetuser("system");
    assertTrue(bean.userExists());
    bean.setUsername("system");
    bean.setPassword("wrong");
    bean.setDSN("admin");
    // A bad password gives the literal "DB URL wrong" through the DSN path, but the resource
    // bundle's WrongURL text through the profile path.
    assertEquals("DB URL wrong", bean.connect());
    String refused = bean.connect(new OraHttpServletRequest(new HashMap<>(), new UserProfile("jdbc:polite:admin", "system", "wrong")));
    assertEquals(new MSAdminResourceBean().getStringFromError("WrongURL"), refused);
  }

  @Test
  public void usersAreCreatedFoundChangedAndRemoved() throws Exception
  {
    DBBean bean = bean();
    bean.setTargetuser("scott");
    bean.setTargetpassword1("tiger");
    assertFalse(bean.userExists());
    assertNull(bean.createUser());
    bean = bean();
    bean.setTargetuser("scott");
    assertTrue(bean.userExists());
    // The lower-case query "sc" still finds the upper-cased user SCOTT.
    bean.setUserquery("sc");
    assertEquals("SCOTT", bean.findUsers().elementAt(0));
    bean.setUserquery(" ");
    // A blank query gives null rather than an empty Vector; in contrast, "A" after the drop below
    // gives an empty one.
    assertNull(bean.findUsers());
    Vector all = bean.getAllUsers();
    assertTrue(all.contains("SYSTEM") && all.contains("SCOTT"));
    assertTrue(bean.formatShowUsers(all).contains("value=\"SCOTT\">"));
    bean.setTargetpassword1("lion");
    assertNull(bean.changePassword());
    // Logging in directly as scott with the new password proves that changePassword took effect.
    DriverManager.getConnection("jdbc:polite:admin", "scott", "lion").close();
    bean = bean();
    bean.setTargetuser("system");
    // SYSTEM is refused with a fixed message, while an ordinary user is removed with a null
    // result.
    assertEquals("Cannot remove SYSTEM", bean.removeUser());
    bean.setTargetuser("scott");
    assertNull(bean.removeUser());
    bean = bean();
    bean.setTargetuser("scott");
    assertFalse(bean.userExists());
    // Creates a1 and a2, reconnecting after each; createUser's result is not checked here.
    for (String u : new String[] {"a1", "a2"})
    {
      bean.setTargetuser(u);
      bean.setTargetpassword1("p");
      bean.createUser();
      bean = bean();
    }
    // dropUsers takes the names from the request's userstodrop values.
    assertNull(bean.dropUsers(request("userstodrop", "A1", "A2")));
    bean = bean();
    bean.setUserquery("A");
    assertTrue(bean.findUsers().isEmpty());
  }

  @Test
  public void rolesAndPrivilegesShowOnThePrivilegePage() throws Exception
  {
    DBBean bean = bean();
    bean.setTargetuser("clerk");
    bean.setTargetpassword1("pw");
    bean.createUser();
    bean = bean();
    bean.setTargetuser("clerk");
    DriverManager.getConnection("jdbc:polite:admin", "system", "manager").createStatement().executeUpdate("create table ledger(i int)");
    // The parameter name is the privilege and the values are the tables it applies to; only Select
    // is granted, so Delete must show unchecked.
    assertNull(bean.changePrivilege(request("Select", "PUBLIC.LEDGER")));
    assertTrue(bean().hasDBAPrivilege());
    bean = bean();
    bean.setTargetuser("clerk");
    bean.setPrivInfo();
    assertTrue(bean.getTargetuserinfo().contains("CLERK"));
    String privileges = bean.getTargetprivilegeinfo();
    assertTrue(privileges, privileges.contains("name=Select value=PUBLIC.LEDGER checked"));
    assertFalse(privileges.contains("name=Delete value=PUBLIC.LEDGER checked"));
    bean = bean();
    bean.setDummyPrivInfo();
    // setDummyPrivInfo fills the user page with the "___" placeholder.
    assertTrue(bean.getTargetuserinfo().contains("___"));
    assertNull(bean.connect());
    // This bean never had setTargetuser called, so changeRole answers with the "create a user
    // first" message.
    assertEquals("Please, create a user first", bean.changeRole(request("targetrole", "DBA")));
  }

  /** Creates the user with the password "pw", gives it the roles and returns its role page. */
  private static String rolePage(String user, String... roles)
  {
    DBBean bean = bean();
    bean.setTargetuser(user);
    bean.setTargetpassword1("pw");
    // createUser's result is not checked, so calling the helper again for an existing user such as
    // ann still goes on to set its roles.
    bean.createUser();
    bean = bean();
    bean.setTargetuser(user);
    assertNull(bean.changeRole(request("targetrole", roles)));
    bean = bean();
    bean.setTargetuser(user);
    bean.setPrivInfo();
    return bean.getTargetroleinfo();
  }

  @Test
  public void rolesAreGrantedRevokedAndShown() throws Exception
  {
    assertTrue(rolePage("ann", "RESOURCE").contains("value=RESOURCE checked"));
    // Calling changeRole again with no roles leaves RESOURCE unchecked, so the call sets the whole
    // role list rather than adding to it.
    assertFalse(rolePage("ann").contains("value=RESOURCE checked"));
    String page = rolePage("ann", "DDL", "ADMIN");
    assertTrue(page, page.contains("value=DDL checked") && page.contains("value=ADMIN checked"));
  }

  @Test
  public void aPrivilegePageWhoseQueryFailsSaysSo() throws Exception
  {
    rolePage("dora");
    // dora has no roles; she logs in under her upper-cased name and reads her own page, whose
    // query fails and gives the fixed message.
    DBBean dora = bean("DORA", "pw");
    dora.setTargetuser("dora");
    dora.setPrivInfo();
    assertEquals("The roles and privileges could not be read", dora.getTargetprivilegeinfo());
  }

  @Test
  public void aDbaOtherThanSystemAdministersUntilDbaIsRevoked() throws Exception
  {
    for (String role : new String[] {"DBA", "RESOURCE"})
    {
      // The first pass gives ben DBA, so he can create users. The second pass gives only RESOURCE,
      // so hasDBAPrivilege turns false and createUser returns a message.
      rolePage("ben", role);
      DBBean ben = bean("BEN", "pw");
      assertEquals(role.equals("DBA"), ben.hasDBAPrivilege());
      ben.setTargetuser("by" + role);
      ben.setTargetpassword1("p");
      assertEquals(role.equals("DBA"), ben.createUser() == null);
    }
  }

  @Test
  public void mainStartsTheServiceAndConnects() throws Exception
  {
    AdminToolNative.stopService();
    // Starting from a stopped service, main must leave it running.
    DBBean.main(new String[0]);
    assertTrue(new DBBean().isServerRunning());
  }
}
