package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * Embedded-mode lob: a locator held by the engine, on the connection whose handle is copied at
 * construction. BLOBs and CLOBs share this class; a CLOB's bytes are latin1 characters.
 */
class LiteEmbLob implements LiteJDBCLob
{
  private int jhdbc; // contains pointer to DBC handle.
  private int jhlob; // the lob's locator.

  /**
   * Asks the engine for a new, empty lob.
   */
  LiteEmbLob(LiteEmbJDBCConnection connection) throws SQLException
  {
    jhdbc = connection.getConnectionHdl();
    jhlob = jniNewLob(jhdbc);
  }

  /**
   * Wraps a locator the engine already holds, such as a lob column's.
   */
  LiteEmbLob(LiteEmbJDBCConnection connection, int locator)
  {
    jhdbc = connection.getConnectionHdl();
    jhlob = locator;
  }

  /**
   * The size in bytes.
   */
  public int getLobSize() throws SQLException
  {
    return (jniLobSize(jhdbc, jhlob));
  }

  /**
   * Reads at most size bytes from the 0-based offset into baryData; returns the count read.
   */
  public int getLobVal(long offset, int size, byte[] baryData) throws SQLException
  {
    return (jniLobRead(jhdbc, jhlob, (int) offset, size, baryData));
  }

  public int getLocator() throws SQLException
  {
    return (jhlob);
  }

  /**
   * Writes returnSize bytes of paramValue at the 0-based offset; returns the count written.
   */
  public int setLobVal(long offSet, int returnSize, byte[] paramValue) throws SQLException
  {
    return (jniLobWrite(jhdbc, jhlob, (int) offSet, returnSize, paramValue));
  }

  public void setLocator(int locator) throws SQLException
  {
    jhlob = locator;
  }

  private native int jniNewLob(int hdbc) throws SQLException;
  private native int jniLobSize(int hdbc, int hlob) throws SQLException;
  private native int jniLobRead(int hdbc, int hlob, int offset, int size, byte[] buffer) throws SQLException;
  private native int jniLobWrite(int hdbc, int hlob, int offset, int size, byte[] buffer) throws SQLException;
}
