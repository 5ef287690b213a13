package oracle.lite.msadmin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.lite.web.servlet.OraHttpServletRequest;

/**
 * This class uses DriverManager.getConnection(<code>url</code>, <code>username</code>, <code>password</code>) to make a connect 
 * with the database server, ServerStatus.getServerStat(<code>version</code>) and a Vector of Strings in order to 
 * format the server status, also needs to execute SQL statements to get and 
 * process database data like drop a user.
 * Locale specific text is taken from MSAdminResourceBean.
 */

public class DBBean
{
  private String username          = null;   // database user name
  private String password          = null;   // password
  private String DSN               = null;   // data source name
  private String url               = null;   // database URL
  private String userquery         = "%";    // query string for searching for users
  private String targetuser        = null;   // user to be modified
  private String targetpassword1   = null;   // new password
  private String targetpassword2   = null;   // retype new password
  private String targetuserinfo    = null;   // full user info
  private String targetroleinfo    = null;   // formated string representing all granted roles
  private String targetprivilegeinfo  = null;   // formated privilege status
  private String[] targetrole      = null;   // roles of target user
  private String[] SELECT          = null;   // list of tables with SELECT privilege
  private String[] DELETE          = null;   // list of tables with DELETE privilege
  private String[] INSERT          = null;   // list of tables with INSERT privilege
  private String[] UPDATE          = null;   // list of tables with UPDATE privilege

  private boolean  isServerRunning = false;  // is server running
  private String   version         = null;   // version number
  private Connection   con;                  // JDBC connection

  private MSAdminResourceBean resource = new MSAdminResourceBean();

  private static String DUMMYUSER = "___";

  /**
   * Returns the given name as a quoted SQL identifier.
   * @param name identifier text
   * @return the quoted identifier
   */
  private static String quoteIdentifier(String name)
  {
    StringBuffer quoted = new StringBuffer(name.length() + 2);
    quoted.append('"');
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c == '"')
        quoted.append('"');
      quoted.append(c);
    }
    quoted.append('"');
    return quoted.toString();
  }

  /**
   * Changes password.
   * @return SQL error message, if exists
   */
  public String changePassword()
  {
    try
    {
      Statement st = con.createStatement();
      st.executeUpdate("alter user " + quoteIdentifier(targetuser) + " identified by " + quoteIdentifier(targetpassword1.toUpperCase()));
      st.executeUpdate("commit");
      st.close();
      con.close();
    }
    catch (SQLException e)
    {
      return resource.getStringFromError("ChangePasswordFailure");
    }
    return null;
  }

  /**
   * Changes privileges.
   * @param req servlet request
   * @return SQL error message, if exists
   */
  public String changePrivilege(HttpServletRequest req)
  {
    SELECT = req.getParameterValues ("Select");
    DELETE = req.getParameterValues ("Delete");
    INSERT = req.getParameterValues ("Insert");
    UPDATE = req.getParameterValues ("Update");
    String[] privs = {
      "SELECT", "DELETE", "INSERT", "UPDATE"
    };

    Vector tables = null;
    String col = null;
    Statement st = null;
    Enumeration tableEnum = null;

    tables = new Vector();
    try
    {
      st = con.createStatement();
      ResultSet rs = st.executeQuery("select owner || '.' || table_name from all_tables order by 1");
      while (rs.next())
      {
        col = rs.getString (1);
        tables.addElement (col);
      }
      rs.close();
    }
    catch (SQLException e)
    {
      if (!targetuser.equals (DUMMYUSER))
        return resource.getStringFromError("PrivilegeFailure");
      else
        return resource.getStringFromError("CreateUserFirst");
    }

    String[][] allPrivileges = new String[4][];
    allPrivileges[0] = SELECT;
    allPrivileges[1] = DELETE;
    allPrivileges[2] = INSERT;
    allPrivileges[3] = UPDATE;

    int i, j;
    String table;
    for (i = 0; i < privs.length; i++)
    {
      String[] filterList = allPrivileges[i];
      tableEnum = tables.elements();
      while (tableEnum.hasMoreElements())
      {
        table = (String) tableEnum.nextElement();
        if (filterList != null)
          for (j = 0; j < filterList.length; j++)
          {
            if (table.equals (filterList[j]))
              break;
          }
        else
          j = -1;
        // grant when the table was checked, revoke otherwise (also when nothing was checked)
        if (filterList != null && j != filterList.length)
        {
          col = "grant " + privs[i] + " on " + table + " to " +
            quoteIdentifier(targetuser);
        }
        else
        {
          col = "revoke " + privs[i] + " on " + table + " from " +
            quoteIdentifier(targetuser);
        }
        try
        {
          st.executeUpdate (col);
        }
        catch (SQLException e)
        {
          if (!targetuser.equals (DUMMYUSER))
            return resource.getStringFromError("PrivilegeFailure");
          else
            return resource.getStringFromError("CreateUserFirst");
        }
      }
    }
    try
    {
      st.executeUpdate ("commit");
      st.close();
    }
    catch (SQLException e)
    {
      if (!targetuser.equals (DUMMYUSER))
        return resource.getStringFromError("PrivilegeFailure");
      else
        return resource.getStringFromError("CreateUserFirst");
    }
    return null;
  }

  /**
   * Changes the role.
   * The formal for roles are:
   * <li>    DDL     </li>
   * <li>    ADMIN   </li>
   * <li>    DBA     </li>
   * <li>    RESOURCE </li>
   * @param req servlet request
   * @return SQL error message, if exists
   */
  public String changeRole(HttpServletRequest req)
  {
    String col = null;
    Statement st = null;
    targetrole = req.getParameterValues("targetrole");
    String[] roles = {
      "DDL", "ADMIN", "DBA", "RESOURCE"
    };

    try
    {
      st = con.createStatement();
      int i, j;
      String[] filterList = targetrole;
      for (i = 0; i < roles.length; i++)
      {
        int match = 0;
        if (filterList != null)
          for (j = 0; j < filterList.length; j++)
          {
            if (roles[i].equals (filterList[j]))
            {
              match = 1;
              break;
            }
          }
        if (match != 0)
          col = "grant " + roles[i] + " to " + quoteIdentifier(targetuser);
        else
          col = "revoke " + roles[i] + " from " + quoteIdentifier(targetuser);
        st.executeUpdate (col);
        st.executeUpdate ("commit");
      }
      st.close();
    }
    catch (SQLException e)
    {
      if (!targetuser.equals (DUMMYUSER))
        return "role setting error";
      else
        return "Please, create a user first";
    }
    return null;
  }

  /**
   * Closes the connection.
   */
  public void close()
  {
    try
    {
      con.close();
    }
    catch (SQLException e)
    {
      // Do nothing
    }
  }

  /**
   * Connects to a data source network name by using the object fields.
   * @return SQL error message, if exists
   */
  public String connect()
  {
    try
    {
      Class.forName ("oracle.lite.poljdbc.POLJDBCDriver");
      url = "jdbc:polite:" + DSN;
      con = DriverManager.getConnection (url, username, password);
      return null;
    }
    catch (ClassNotFoundException e)
    {
      return "DB driver not found";
    }
    catch (SQLException s)
    {
      return "DB URL wrong";
    }
  }

  /**
   * Connects to a data source using a request object.
   * @return SQL error message, if exists
   * @param req the request object
   */
  public String connect(HttpServletRequest req)
  {
    try
    {
      con = ((OraHttpServletRequest) req).getUserProfile().getConnection();
    }
    catch (SQLException s)
    {
      s.printStackTrace();
      return resource.getStringFromError("WrongURL");
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return resource.getStringFromError("WrongURL");
    }
    return null;
  }

  /**
   * Starts or stop the server based on the server status.
   * @return the message that server is stopped or started.
   */
  public String controlServer()
  {
    if (isServerRunning)
      return stopService();
    else
      return startService();
  }

  /**
   * Creates a new user with the password <code>targetpassword1</code>.
   * @return SQL error message, if exists, e.g. invalid user name
   */
  public String createUser()
  {
    try
    {
      Statement st = con.createStatement();
      st.executeUpdate("create user " + quoteIdentifier(targetuser) + " identified by " + quoteIdentifier(targetpassword1.toUpperCase()));
      st.executeUpdate("commit");
      st.close();
      con.close();
    }
    catch (SQLException e)
    {
      return resource.getStringFromError("InvalidUserName");
    }
    return null;
  }

  /**
   * Drops a set of users that are labeled as checked on the user list page
   * @return SQL error message, if exists, e.g. try to drop a user SYSTEM
   * @param req the HTTP request
   */
  public String dropUsers(HttpServletRequest req)
  {
    String[] targets = req.getParameterValues("userstodrop");
    if (targets != null)
    {
      int i = 0;
      try
      {
        Statement st = con.createStatement();
        for (i = 0; i < targets.length; i++)
        {
          st.executeUpdate ("drop user " + quoteIdentifier(targets[i]));
          st.executeUpdate ("commit");
        }
        st.close();
        con.close();
      }
      catch (SQLException e)
      {
        return resource.getStringFromError("DropUserFailure", targets[i]);
      }
    }
    return null;
  }

  /**
   * Finds a set of users based on the query.
   * @return a list of the found users, null if the query is empty or the statement cannot be created
   */
  public Vector findUsers()
  {
    if (userquery == null || userquery.trim().length() == 0)
    {
      return null;
    }
    String SQL = "select username from all_users " + "where username like ?" + " order by 1" ;
    Vector users = null;
    try
    {
      PreparedStatement st = con.prepareStatement (SQL);
      st.setString (1, userquery + '%');
      ResultSet rs = st.executeQuery ();
      String row;
      users = new Vector();
      while (rs.next())
      {
        row = rs.getString (1);
        users.addElement (row);
      }
      rs.close();
      st.close();
    }
    catch (SQLException e)
    {
      return users;
    }
    return users;
  }

  /**
   * Formats the query result about privileges into HTML.
   * @param creatTime the time when this user is created
   * @param roles all granted roles by administrator
   * @param grantedTables all tables to show privileges for
   * @param grantedPrivs the granted privs on a table. The number of Vector equals to the number of privileges.
   */
  public void formatPrivilegeResult(String creatTime, Vector roles, Vector grantedTables, Vector[] grantedPrivs)
  {
    String table = null;
    Enumeration tableEnum = grantedTables.elements();
    String[] privilegeTypes = { "Select", "Delete", "Insert", "Update" };
    String[] rolesTypes = { "DDL", "ADMIN", "DBA", "RESOURCE" };

    // Show user properties
    boolean isOdd = true;
    StringBuffer uiTemp = new StringBuffer(300);
    uiTemp.append("<p>&nbsp;</p>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr bgcolor=\"#8e569b\">");
    uiTemp.append("<th colspan=2 align='left' class='heading'>" + "<font color=\"#FFFFFF\">&nbsp;" + resource.getStringFromResource("User Properties") + "</font></th>");
    uiTemp.append("</tr>");
    uiTemp.append("<tr><th colspan=2 align=left><br></th></tr>");
    uiTemp.append("</table>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr nowrap><td width='1%' align=left>" + resource.getStringFromResource("USER") + ":&nbsp</td><td>");
    uiTemp.append(ServerStatus.escapeHtml(targetuser));
    uiTemp.append("</td></tr>");
    uiTemp.append("<tr nowrap><td width='1%' align=left>" + resource.getStringFromResource("CREATED") + ":&nbsp</td><td>");
    uiTemp.append(creatTime);
    uiTemp.append("</td></tr>");
    uiTemp.append("</table>");
    targetuserinfo = uiTemp.toString();

    // the roles and privileges could not all be read (the update privileges are read last): show
    // that, not forms whose saving would revoke what they do not show
    if (grantedPrivs[3] == null)
    {
      targetroleinfo = targetprivilegeinfo = resource.getStringFromResource("The roles and privileges could not be read");
      return ;
    }

    // Set Grant Roles
    uiTemp = new StringBuffer(300);
    uiTemp.append("<p>&nbsp;</p>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr bgcolor=\"#8e569b\">");
    uiTemp.append("<th colspan=2 align='left' class='heading'>" + "<font color=\"#FFFFFF\">&nbsp;" + resource.getStringFromResource("User Roles") + "</font></th>");
    uiTemp.append("</tr>");
    uiTemp.append("</table>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr nowrap align=left>");
    uiTemp.append("<th width='*'>" + resource.getStringFromResource("Role") + "</th>\n");
    uiTemp.append("<th width='1%'>" + resource.getStringFromResource("Granted") + "</th>\n");
    uiTemp.append("<form name=roleForm action=\"ChangeRole.jsp\" method=post>\n");

    for (int i = 0; i < 4; i++)
    {
      int exist = 0;
      // role grant types are 6 + index into rolesTypes
      Enumeration roleEnum = roles.elements();
      while (roleEnum.hasMoreElements())
      {
        Integer temp = (Integer) roleEnum.nextElement();
        if (6 + i == temp.intValue())
        {
          exist = 1;
          break;
        }
      }
      uiTemp.append(isOdd ? "<TR nowrap bgcolor='#cccccc'><td width='*' align=left>" : "<TR nowrap bgcolor='#ffffee'><td width='*' align=left>");
      uiTemp.append(rolesTypes[i]);
      uiTemp.append("</td>\n");
      uiTemp.append("<td align=center>\n");
      uiTemp.append("<input type=checkbox name=");
      uiTemp.append ("targetrole");
      uiTemp.append(" value=");
      uiTemp.append(rolesTypes[i]);
      if (exist != 0)
      {
        uiTemp.append(" checked");
      }
      uiTemp.append(">\n");
      uiTemp.append("</td>\n");
      uiTemp.append("</tr>");
      isOdd = !isOdd;
    }

    uiTemp.append("<TR><TD>&nbsp;</TD><TD>&nbsp;</TD></TR>");
    uiTemp.append("<tr>");
    uiTemp.append("<td colspan=2 align=right>");
    uiTemp.append("<A HREF=\"#\" onclick=\"javascript:selectAllRoleForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Select all") + "</FONT></A>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<A HREF=\"#\" onclick=\"javascript:clearAllRoleForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Clear all") + "</FONT></A>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<a href=\"javascript:submitRoleForm()\" onMouseOver='window.status=\"Save\";return true;'>" + resource.getStringFromResource("Save") + "</a>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<a href=\"javascript:resetForm2()\">" + resource.getStringFromResource("Reset") + "</a>");
    uiTemp.append("</td>");
    uiTemp.append("</tr>");
    uiTemp.append("</form>");
    uiTemp.append("</table>");
    targetroleinfo = uiTemp.toString();

    // Show privilege types
    isOdd = true;
    uiTemp = new StringBuffer(300);
    uiTemp.append("<p>&nbsp;</p>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr bgcolor=\"#8e569b\">");
    uiTemp.append("<th colspan=2 align='left' class='heading'>" + "<font color=\"#FFFFFF\">&nbsp;" + resource.getStringFromResource("User Privileges") + "</font></th>");
    uiTemp.append("</tr>");
    uiTemp.append("<TR><TD>&nbsp;</TD><TD>&nbsp;</TD></TR>");
    uiTemp.append("</table>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr>");
    uiTemp.append("<td colspan=5 align=right>");
    uiTemp.append("<A HREF=\"#\" onclick=\"javascript:selectAllPrivilegeForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Select all") + "</FONT></A>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<A HREF=\"#\" onclick=\"javascript:clearAllPrivilegeForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Clear all") + "</FONT></A>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append( "<a href=\"javascript:submitPrivilegeForm()\" onMouseOver='window.status=\"Save\";return true;'>" + resource.getStringFromResource("Save") + "</a>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<a href=\"javascript:resetForm3()\">" + resource.getStringFromResource("Reset") + "</a>");
    uiTemp.append("</td>");
    uiTemp.append("</tr>");
    uiTemp.append("</table>");
    uiTemp.append("<table width='80%'>");
    uiTemp.append("<tr nowrap align=center><th align=left>Table");
    uiTemp.append("</th>\n");
    for (int i = 0; i < privilegeTypes.length; i++)
    {
      uiTemp.append("<th>\n");
      uiTemp.append(privilegeTypes[i]);
      uiTemp.append("</th>\n");
    }
    uiTemp.append("<th></th></tr>");
    uiTemp.append("<form name=privilegeForm action=\"ChangePrivilege.jsp\" method=post>\n");
    int value = -1;
    Enumeration[] privs = new Enumeration[4];
    for (int i = 0; i < 4; i++)
    {
      privs[i] = grantedPrivs[i].elements();
    }

    while (tableEnum.hasMoreElements())
    {
      table = (String) tableEnum.nextElement();
      uiTemp.append(isOdd ? "<TR nowrap bgcolor='#cccccc'><td width='1%' align=left>" : "<TR nowrap bgcolor='#ffffee'><td width='1%' align=left>");
      uiTemp.append(table);
      uiTemp.append("</td>\n");

      for (int i = 0; i < 4; i++)
      {
        uiTemp.append("<td width='1%' align=center>\n");
        value = ((Integer) privs[i].nextElement()).intValue();
        uiTemp.append("<input type=checkbox name=");
        uiTemp.append(privilegeTypes[i]);
        uiTemp.append(" value=");
        uiTemp.append(table);
        if (value != -1)
        {
          uiTemp.append(" checked");
        }
        uiTemp.append(">\n");
        uiTemp.append("</td>\n");
      }
      uiTemp.append("</tr>\n");
      isOdd = !isOdd;
    }
    uiTemp.append("<TR><TD>&nbsp;</TD><TD>&nbsp;</TD></TR>");
    uiTemp.append("<tr>");
    uiTemp.append("<td colspan=5 align=right>");
    uiTemp.append("<A HREF=\"#\" onclick=\"javascript:selectAllPrivilegeForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Select all") + "</FONT></A>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<A HREF=\"#\" onclick=\"javascript:clearAllPrivilegeForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Clear all") + "</FONT></A>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<a href=\"javascript:submitPrivilegeForm()\" onMouseOver='window.status=\"Save\";return true;'>" + resource.getStringFromResource("Save") + "</a>");
    uiTemp.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    uiTemp.append("<a href=\"javascript:resetForm3()\">" + resource.getStringFromResource("Reset") + "</a>");
    uiTemp.append("</td>");
    uiTemp.append("</tr>");
    uiTemp.append("</form>");
    uiTemp.append("</table>\n");
    targetprivilegeinfo = uiTemp.toString();
    return ;
  }

  /**
   * Returns a formated string representing the query result about users.
   * @param users all of the matched users
   **/
  public String formatShowUsers(Vector users)
  {
    String user = null;

    boolean isOdd = true;
    StringBuffer result = new StringBuffer(200);
    result.append("<p>&nbsp;</p>");
    result.append("<table width='80%'>");
    result.append("<tr bgcolor=\"#8e569b\">");
    result.append("<th colspan=2 align='left' class='heading'>" + "<font color=\"#FFFFFF\">&nbsp;" + resource.getStringFromResource("Number of Users containing") + " \"");
    result.append(ServerStatus.escapeHtml(userquery));
    result.append("\" : ");
    result.append(users.size());
    result.append("<font></th>");
    result.append("</tr>");
    result.append("<tr><th colspan=2 align=left><br></th></tr>\n");
    result.append("<tr>");
    result.append("<td colspan=2 align=right>");
    result.append("<A HREF=\"#\" onclick=\"javascript:selectAllDropForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Select all") + "</FONT></A>");
    result.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    result.append("<A HREF=\"#\" onclick=\"javascript:clearAllDropForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Clear all") + "</FONT></A>");
    result.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    result.append("<A HREF=\"#\" onclick=\"javascript:submitDropForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Save") + " </FONT></A>");
    result.append("</td>");
    result.append("</tr>");
    result.append("</table>\n");
    result.append("<table width='80%'>");
    result.append("<form name=\"dropForm\" method=\"POST\" action=\"DropUsers.jsp\">");

    result.append("<tr nowrap align=left>");
    result.append("<th width='*'>" + resource.getStringFromResource("User") + "</th>\n");
    result.append("<th width='*'>" + resource.getStringFromResource("Password") + "</th>\n");
    result.append("<th width='*'>" + resource.getStringFromResource("Privilege") + "</th>\n");
    result.append("<TH width='*' align=center>"+ resource.getStringFromResource("Delete") + "</TH>\n");
    result.append("</tr>");

    for(Enumeration e = users.elements(); e.hasMoreElements();)
    {
      user = (String) e.nextElement();
      result.append(isOdd ? "<TR bgcolor='#cccccc'><td>" : "<TR bgcolor='#ffffee'><td width='*'>");
      result.append("<FONT FACE=arial SIZE=-1>");
      result.append(ServerStatus.escapeHtml(user));
      result.append("</FONT>");
      result.append("</TD>\n");
      if (user.toUpperCase().equals ("SYSTEM"))
      {
        result.append("<td align=left width='*'>\n");
        result.append("N/A");
        result.append("</td>\n");
      }
      else
      {
        result.append("<TD width='*'>\n");
        result.append("<A HREF=\"ChangePasswordPage.jsp?targetuser=");
        result.append(ServerStatus.escapeHtml(user));
        result.append("\"><FONT SIZE=-1>" + resource.getStringFromResource("Change") + "</FONT></A>");
        result.append("</TD>\n");
      }
      if (user.toUpperCase().equals ("SYSTEM"))
      {
        result.append("<td align=left width='*'>\n");
        result.append("N/A");
        result.append("</td>\n");
      }
      else
      {
        result.append("<TD width='*'>\n");
        result.append("<A HREF=\"PrivilegePage.jsp?targetuser=");
        result.append(ServerStatus.escapeHtml(user));
        result.append("\"><FONT SIZE=-1>" + resource.getStringFromResource("Edit") + "</FONT></A>");
        result.append("</TD>\n");
      }
      if (user.toUpperCase().equals ("SYSTEM"))
      {
        result.append("<td align=center>\n");
        result.append("N/A");
        result.append("</td>\n");
      }
      else
      {
        result.append("<td align=center>\n");
        result.append("<input type=checkbox name=");
        result.append ("userstodrop");
        result.append(" value=\"");
        result.append(ServerStatus.escapeHtml(user));
        result.append("\">\n");
        result.append("</td>\n");
      }
      result.append("</TR>\n");
      isOdd = !isOdd;
    }
    result.append("</form>");
    result.append("<tr><th colspan=2 align=left><br></th></tr>");
    result.append("<tr>");
    result.append("<td colspan=4 align=right>");
    result.append("<A HREF=\"#\" onclick=\"javascript:selectAllDropForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Select all") + "</FONT></A>");
    result.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    result.append("<A HREF=\"#\" onclick=\"javascript:clearAllDropForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Clear all") + "</FONT></A>");
    result.append("<font>&nbsp;&nbsp;|&nbsp;&nbsp;</font>");
    result.append("<A HREF=\"#\" onclick=\"javascript:submitDropForm(); return false;\"><FONT SIZE=-1>" + resource.getStringFromResource("Save") + " </FONT></A>");
    result.append("</td>");
    result.append("</tr>");

    result.append("</TABLE>");

    return result.toString();
  }

  /**
   * Gets all users.
   * @return a list of all users, null if it meets an exception
   */
  public Vector getAllUsers()
  {
    String SQL = "select username from all_users" + " order by 1" ;
    Vector users = null;

    try
    {
      Statement st = con.createStatement();
      ResultSet rs = st.executeQuery (SQL);

      String row;
      users = new Vector();
      while (rs.next())
      {
        row = rs.getString (1);
        users.addElement (row);
      }
      rs.close();
      st.close();
    }
    catch (SQLException e)
    {
      return users;
    }
    return users;
  }

  /**
   * Gets data source name.
   * @return <code>DSN</code>
   */
  public String getDSN()
  {
    return DSN;
  }

  /**
   * Gets number of connected non-System users.
   * @return number of connected non-System users
   */
  public int getNumberOfConnectedUsers()
  {
    if (isServerRunning)
      return (ServerStatus.getNumConn() - 1);
    else
      return 0;
  }

  /**
   * Gets password.
   * @return <code>password</code>
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Gets server status.
   * @return <code>ServerStat</code> for formated server status
   */
  public String getServerStatus()
  {
    String status = null;
    try
    {
      status = ServerStatus.getServerStat(version);
      isServerRunning = true;
    }
    catch (IOException e)
    {
      isServerRunning = false;
      StringBuffer temp = new StringBuffer(200);
      temp.append("<p>&nbsp;</p>");
      temp.append("<table width='80%'>");
      temp.append("<tr bgcolor=\"#a57152\">");
      temp.append("<th colspan=2 align='left' class='heading'>&nbsp;Status Summary</th>");
      temp.append("</tr>");
      temp.append("<tr><th colspan=2 align=left><br></th></tr>");
      temp.append("<tr><th colspan=2 align=left>" + resource.getStringFromResource("Server is not running") + "</th></tr>");
      temp.append("</table>");
      status = temp.toString();
      return status;
    }
    return status;
  }

  /**
   * Gets target password, namely, the first input of new password.
   * @return <code>targetpassword1</code>
   */
  public String getTargetpassword1()
  {
    return targetpassword1;
  }

  /**
   * Gets target password, namely, the second input of new password.
   * @return <code>targetpassword2</code>
   */
  public String getTargetpassword2()
  {
    return targetpassword2;
  }

  /**
   * Gets information for target user's privileges
   * @return <code>targetprivilegeinfo</code> including the privileges
   */
  public String getTargetprivilegeinfo() {
    return targetprivilegeinfo;
  }

  /**
   * Gets information for target user's roles
   * @return <code>targetroleinfo</code> including the roles
   */
  public String getTargetroleinfo() {
    return targetroleinfo;
  }

  /**
   * Gets target user.
   * @return <code>targetuser</code>
   */
  public String getTargetuser()
  {
    return targetuser;
  }

  /**
   * Gets information for target user
   * @return <code>targetuserinfo</code> including security status
   */
  public String getTargetuserinfo()
  {
    return targetuserinfo;
  }

  /**
   * Gets username.
   * @return <code>username</code>
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * Gets query string for searching for users.
   * @return <code>userquery</code>
   */
  public String getUserquery()
  {
    return userquery;
  }

  /**
   * Whether the user has the DBA privilege.
   * @return true for user SYSTEM, else depends on the query result.
   **/
  public boolean hasDBAPrivilege()
  {
    boolean res = false;

    if (username.toUpperCase().equals ("SYSTEM"))
    {
      return true;
    }
    else
    {
      try
      {
        PreparedStatement psm = con.prepareStatement("select b.\"GType\" from all_users a, all_privileges b where a.POL_REF = b.\"Grantee1\" and a.USERNAME = ?");

        psm.setString(1, username);
        ResultSet rs = psm.executeQuery();
        while (rs.next())
        {
          // grant type 8 is the DBA role
          if (rs.getInt (1) == 8)
          {
            res = true;
            break;
          }
        }
        rs.close();
        psm.close();
      }
      catch (SQLException e)
      {
        return res;
      }
    }
    return res;
  }

  /**
   * Gets the status of the server.
   * @return <code>isServerRunning</code> true if server is running, else false
   */
  public boolean isServerRunning()
  {
    // update isServerRunning before returning this value
    getServerStatus();
    return isServerRunning;
  }

  /**
   * The main routine for testing
   */
  public static void main(String[] argv)
  {
    DBBean dv = new DBBean();
    dv.setUsername ("system");
    dv.setPassword ("manager");
    dv.setDSN ("polite");
    dv.startService();
    dv.connect();
    dv.close();
  }

  /**
   * Removes target user.
   * @return SQL error message, if exists
   */
  public String removeUser()
  {
    if (targetuser.toUpperCase().equals ("SYSTEM"))
    {
      return "Cannot remove SYSTEM";
    }

    try
    {
      Statement st = con.createStatement();
      st.executeUpdate ("drop user " + quoteIdentifier(targetuser));
      st.executeUpdate ("commit");
      st.close();
      con.close();
    }
    catch (SQLException e)
    {
      return resource.getStringFromError("DropUserFailure", targetuser);
    }
    return null;
  }

  /**
   * Sets data source name
   * @param s new DSN
   */
  public void setDSN (String s)
  {
    DSN = s;
  }

  /**
   * Builds the privilege info for the placeholder user "___"
   */
  public void setDummyPrivInfo()
  {
    targetuser = DUMMYUSER;
    setPrivInfo();
  }

  /**
   * Sets password
   * @param p password
   */
  public void setPassword (String p)
  {
    password = p;
  }

  /**
   * Queries creation time, granted roles and table privileges of the target
   * user and formats them.
   */
  public void setPrivInfo()
  {
    Vector[] grantedPrivs = new Vector[4];
    Vector grantedRoles = new Vector();
    Vector grantedTables = new Vector();
    Statement st = null;
    String SQL = null;
    String col = null;
    String creatTime = null;
    String viewName = "miniserver_v1";

    try
    {
      st = con.createStatement();

      SQL = "select owner || '.' || table_name from all_tables order by 1";
      ResultSet rs = st.executeQuery (SQL);
      while (rs.next())
      {
        col = rs.getString (1);
        grantedTables.addElement (col);
      }

      rs.close();
      st.close();
      st = con.createStatement();
      col = "create view " + viewName + "(username, grant_type, schema_name, table_name) as select a.username, b.\"GType\", b.\"Schema\", b.\"Table\" from pol__users a, all_privileges b where a.pol_ref = b.\"Grantee1\"";
      st.executeUpdate (col);
      st.close();
    }
    catch (SQLException e)
    {
      // do nothing
    }

    ResultSet rs = null;
    try
    {
      SQL = "select to_char(created, 'mm-dd-yyyy') from pol__users where username = ?";
      PreparedStatement createdStmt = con.prepareStatement (SQL);
      createdStmt.setString (1, targetuser);
      rs = createdStmt.executeQuery ();
      while (rs.next())
      {
        creatTime = rs.getString (1);
      }
      rs.close();
      createdStmt.close();
    }
    catch (SQLException e)
    {
      // do nothing
    }

    try
    {
      PreparedStatement psm = con.prepareStatement("select grant_type from miniserver_v1 where grant_type in (6,7,8,9) and username = ? ");

      psm.setString(1, targetuser);
      rs = psm.executeQuery();
      while (rs.next())
      {
        grantedRoles.addElement(new Integer(rs.getInt(1)));
      }
      rs.close();
      psm.close();
      for (int i = 1; i < 5; i++)
      {
        psm = con.prepareStatement("select a.grant_type from miniserver_v1 a, all_tables b where a.schema_name(+) = b.owner and a.table_name(+) = b.table_name and a.username(+) = ? and a.grant_type(+) = ?order by b.owner || '.' || b.table_name");

        psm.setString(1, targetuser);
        psm.setInt(2, i);
        rs = psm.executeQuery();
        grantedPrivs[i - 1] = new Vector();
        while (rs.next())
        {
          int grantType = rs.getInt (1);
          if (rs.wasNull())
            grantType = -1;
          grantedPrivs[i - 1].addElement (new Integer (grantType));
        }
        rs.close();
        psm.close();
      }
      con.close();
    }
    catch (SQLException e)
    {
      // do nothing
    }

    formatPrivilegeResult (creatTime, grantedRoles, grantedTables, grantedPrivs);
    return ;
  }

  /**
   * Sets target password
   * @param p1 the new password
   */
  public void setTargetpassword1 (String p1)
  {
    targetpassword1 = p1;
  }

  /**
   * Sets target password for checking
   * @param p2 duplicated new password
   */
  public void setTargetpassword2 (String p2)
  {
    targetpassword2 = p2;
  }

  /**
   * Sets target user
   * @param u target user
   */
  public void setTargetuser (String u)
  {
    targetuser = u.toUpperCase();
  }

  /**
   * Sets username
   * @param u username
   */
  public void setUsername (String u)
  {
    username = u;
  }

  /**
   * Sets query string
   * @param query new query string
   */
  public void setUserquery (String query) {
     userquery = query.toUpperCase();
  }

  /**
   * Sets database version and name
   */
  public void setVersion() {
     try {
       version = con.getMetaData().getDatabaseProductName() + " " + con.getMetaData().getDatabaseProductVersion();
     }
     catch (SQLException s)
     {
       version = resource.getStringFromResource("unknown");
     }
   }

  /**
   * Invokes startService() in AdminToolNative
   * @return the message that server is started.
   * @see oracle.lite.msadmin.AdminToolNative
   */
  public String startService()
  {
    int res =  AdminToolNative.startService();
    if (res == 0) isServerRunning = true;
    return (res == 0) ? resource.getStringFromResource("Database service started successfully") : resource.getStringFromResource("Database service already running");
  }

  /**
   * Invokes stopService() in AdminToolNative
   * @return the message that server is stopped.
   * @see oracle.lite.msadmin.AdminToolNative
   */
  public String stopService()
  {
    int res =  AdminToolNative.stopService();
    if (res == 0) isServerRunning = false;
    return (res == 0) ? resource.getStringFromResource("Database service stopped successfully") : resource.getStringFromResource("Database service already stopped");
  }

  /**
   * Whether a specified user exists
   * @return true if targetuser is in all_users, else false
   */
  public boolean userExists()
  {
    String SQL = "select username from all_users where username = ?";
    boolean res = false;
    try
    {
      PreparedStatement st = con.prepareStatement (SQL);
      st.setString (1, targetuser);
      ResultSet rs = st.executeQuery ();
      while (rs.next())
      {
        res = true;
      }
      rs.close();
      st.close();
    }
    catch (SQLException e)
    {
      return res;
    }
    return res;
  }
}
