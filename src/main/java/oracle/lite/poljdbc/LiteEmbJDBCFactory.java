package oracle.lite.poljdbc;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Creates the embedded-mode objects, which call the database engine through its native library.
 * Each create method casts its arguments to the embedded classes, so every connection, statement
 * and result set passed in must have been made by this factory.
 */
class LiteEmbJDBCFactory implements LiteJDBCFactory
{
  /**
   * Public, so that a connection made inside a Java stored procedure can build the factory by name.
   */
  public LiteEmbJDBCFactory()
  {
  }

  /**
   * Loads the native library, named "oljdbc" followed by the driver version.
   */
  public void init() throws SQLException
  {
    System.loadLibrary("oljdbc" + POLJDBCDriver.version);
  }

  public void cleanup() throws SQLException
  {
  }

  /**
   * The connection is connected before it is returned; a failed connect throws.
   */
  public LiteJDBCConnection createConnection(String parmConnectString) throws SQLException
  {
    LiteJDBCConnection lec = new LiteEmbJDBCConnection();
    lec.connect(parmConnectString);
    return lec;
  }

  public LiteJDBCStmt createStatement(LiteJDBCConnection parmConn) throws SQLException
  {
    return new LiteEmbStatement((LiteEmbJDBCConnection) parmConn);
  }

  public LiteJDBCPrepStmt createPreparedStatement(LiteJDBCConnection parmConn, String parmSql) throws SQLException
  {
    return new LiteEmbPreparedStatement((LiteEmbJDBCConnection) parmConn, parmSql);
  }

  public LiteJDBCCallableStmt createCallableStatement(LiteJDBCConnection parmConn, String parmSql) throws SQLException
  {
    return new LiteEmbCallableStatement((LiteEmbJDBCConnection) parmConn, parmSql);
  }

  public LiteJDBCResultSet createResultSet(LiteJDBCStmt parmStmt) throws SQLException
  {
    return new LiteEmbResultSet((LiteEmbStatement) parmStmt);
  }

  /**
   * The stream's length is the column's length in bytes: a Unicode stream gives two bytes a
   * character. A NULL column throws POLJDBCNullException.
   */
  public InputStream createPartialInputStream(LiteJDBCResultSet parmRs, int parmColumn, short parmKind) throws SQLException
  {
    LiteEmbResultSet lers = (LiteEmbResultSet) parmRs;
    int length = lers.jniGetStreamLength(lers.getConnectionHdl(), lers.getStatementHdl(), parmColumn,
                                         parmKind == POLJDBCPartialInputStream.BINARYSTREAM);
    if (parmKind == POLJDBCPartialInputStream.UNICODESTREAM)
    {
      length *= 2;
    }
    return new POLJDBCPartialInputStream(lers, parmColumn, parmKind, length);
  }

  /**
   * BLOBs and CLOBs share one class; each call asks the engine for a new, empty lob.
   */
  public LiteJDBCLob createBlob(LiteJDBCConnection parmConn) throws SQLException
  {
    return new LiteEmbLob((LiteEmbJDBCConnection) parmConn);
  }

  public LiteJDBCLob createClob(LiteJDBCConnection parmConn) throws SQLException
  {
    return new LiteEmbLob((LiteEmbJDBCConnection) parmConn);
  }
}
