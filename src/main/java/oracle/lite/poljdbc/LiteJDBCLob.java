package oracle.lite.poljdbc;

import java.sql.SQLException;

public interface LiteJDBCLob
{
  /**
   * Kind tags for LOBs, 0 for binary and 1 for character data.
   */
  int BLOB = 0;
  int CLOB = 1;

  int getLobSize() throws SQLException;
  
  /**
   * Reads part of the LOB value into the given buffer.
   *
   * @param offset The offset of type 'long' is specified.
   * @param size The size of type 'int' is specified.
   * @param baryData The buffer of type 'byte[]' is specified.
   */
  int getLobVal(long offset, int size, byte[] baryData) throws SQLException;

  int getLocator() throws SQLException;
  
  /**
   * Writes part of the LOB value from the given buffer.
   *
   * @param offSet The offset of type 'long' is specified.
   * @param returnSize The size of type 'int' is specified.
   * @param paramValue The data of type 'byte[]' is specified.
   */
  int setLobVal(long offSet, int returnSize, byte[] paramValue) throws SQLException;

  void setLocator(int locator) throws SQLException; 
}
