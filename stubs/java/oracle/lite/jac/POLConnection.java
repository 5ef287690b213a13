// Stand-in for the product's object-access connection, which the native method
// POLJDBCConnection.jniJACConnection returns and of which no member is called.
package oracle.lite.jac;

public class POLConnection
{
  public POLConnection()
  {
  }
}
