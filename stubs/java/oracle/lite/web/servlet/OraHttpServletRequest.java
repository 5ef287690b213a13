/*
 * Stand-in for the request class of the product's own web server (the host of the administration
 * bean), which cannot be had: a request that carries the page's parameters and the profile of
 * the signed-in user. Everything else a servlet request offers is unsupported here.
 */
package oracle.lite.web.servlet;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class OraHttpServletRequest extends HttpServletRequestWrapper
{
  private final Map<String, String[]> parameters;
  private final UserProfile profile;

  public OraHttpServletRequest(Map<String, String[]> parameters, UserProfile profile)
  {
    super((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class},
        (proxy, method, args) -> { throw new UnsupportedOperationException(method.getName()); }));
    this.parameters = parameters;
    this.profile = profile;
  }

  public String[] getParameterValues(String name)
  {
    return parameters.get(name);
  }

  public UserProfile getUserProfile()
  {
    return profile;
  }
}
