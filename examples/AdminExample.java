/*
 * The administration example: it does the web server's part for DBBean and no more. As the pages
 * do, it sets the bean's properties, connects it for each request (the bean closes its connection
 * after a change), hands it the request with the page's parameters, and prints what each call
 * returns.
 */
import java.util.HashMap;
import java.util.Map;

import oracle.lite.msadmin.DBBean;
import oracle.lite.web.servlet.OraHttpServletRequest;
import oracle.lite.web.servlet.UserProfile;

public class AdminExample
{
  /** The bean of a page request, signed in as SYSTEM on the data source "polite". */
  static DBBean page()
  {
    DBBean bean = new DBBean();
    bean.setUsername("system");
    bean.setPassword("manager");
    bean.setDSN("polite");
    print("connect", bean.connect());
    return bean;
  }

  /** A request carrying one parameter with its values. */
  static OraHttpServletRequest request(String name, String... values)
  {
    Map<String, String[]> parameters = new HashMap<>();
    parameters.put(name, values);
    return new OraHttpServletRequest(parameters, new UserProfile("jdbc:polite:polite", "system", "manager"));
  }

  static void print(String call, Object result)
  {
    System.out.println(call + ": " + result);
  }

  public static void main(String[] args) throws Exception
  {
    DBBean bean = page();
    print("startService", bean.startService());
    bean.setVersion();
    print("isServerRunning", bean.isServerRunning());
    print("getServerStatus", bean.getServerStatus());
    print("getNumberOfConnectedUsers", bean.getNumberOfConnectedUsers());
    print("hasDBAPrivilege", bean.hasDBAPrivilege());
    bean.setTargetuser("scott");
    bean.setTargetpassword1("tiger");
    print("createUser", bean.createUser());

    bean = page();
    bean.setTargetuser("scott");
    print("userExists", bean.userExists());
    bean.setUserquery("s");
    print("findUsers", bean.findUsers());
    print("formatShowUsers", bean.formatShowUsers(bean.getAllUsers()));
    bean.setTargetpassword1("lion");
    print("changePassword", bean.changePassword());

    bean = page();
    bean.setTargetuser("scott");
    bean.connect(request("none"));
    print("changeRole", bean.changeRole(request("targetrole", "DBA")));
    print("changePrivilege", bean.changePrivilege(request("Select")));
    bean.setPrivInfo();
    print("getTargetuserinfo", bean.getTargetuserinfo());
    print("getTargetroleinfo", bean.getTargetroleinfo());
    print("getTargetprivilegeinfo", bean.getTargetprivilegeinfo());

    bean = page();
    bean.setDummyPrivInfo();
    print("setDummyPrivInfo", bean.getTargetuserinfo());

    bean = page();
    bean.setTargetuser("system");
    print("removeUser", bean.removeUser());
    print("dropUsers", bean.dropUsers(request("userstodrop", "SCOTT")));

    bean = page();
    print("getAllUsers", bean.getAllUsers());
    bean.close();
    print("isServerRunning", bean.isServerRunning());
    print("controlServer", bean.controlServer());
  }
}
