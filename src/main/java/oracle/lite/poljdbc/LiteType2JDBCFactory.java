package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * This class creates connection instances of type LiteType2JDBCConnection.
 */
class LiteType2JDBCFactory extends LiteEmbJDBCFactory
{
  /**
   * Returns an instance of LiteType2JDBCConnection class
   * connected to the given URL.
   */
  public LiteJDBCConnection createConnection(String url) throws SQLException
  {
    // The connection is connected before it is returned, so a failed connect throws instead of
    // handing back an unconnected object.
    LiteJDBCConnection ltc = new LiteType2JDBCConnection();
    ltc.connect(url);
    
    return ltc;
  }

  /*
   * Initializes native layer
   */
  public void init() throws SQLException
  {
    // The native library name is "oljdbccl" followed by the driver version. If the library is not
    // on the library path, UnsatisfiedLinkError is thrown.
    System.loadLibrary("oljdbccl" + POLJDBCDriver.version);
  }
};
