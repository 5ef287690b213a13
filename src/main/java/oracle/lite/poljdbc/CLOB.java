/*
 * Wraps a BLOB on the same lob and converts between Java strings and the lob's bytes with the
 * latin1 charset, so each character is one byte and a character position is also a byte position.
 * Reads fetch bytes through the BLOB and decode them; writes encode a string and hand it to the
 * BLOB's setBytes or its output stream. Searching, truncating and freeing throw error 10.
 */
package oracle.lite.poljdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A character lob held by the database and reached through its locator, one latin1 byte per
 * character. Positions are 1-based, as in java.sql.Clob.
 */
public class CLOB implements Clob
{
  private static final String NLS_ENCODING = "latin1";
  /**
   * Does the reading, writing and position conversion for every method here.
   */
  private BLOB bytes;

  CLOB(LiteJDBCLob lob)
  {
    bytes = new BLOB(lob);
  }

  public int getLocator() throws SQLException
  {
    return bytes.getLocator();
  }

  public long length() throws SQLException
  {
    return bytes.length();
  }

  public String getSubString(long pos, int length) throws SQLException
  {
    try
    {
      // The string can be shorter than asked: on a 10-character lob, getSubString(8, 5) returns 3
      // characters.
      return new String(bytes.getBytes(pos, length), NLS_ENCODING);
    }
    catch (UnsupportedEncodingException e)
    {
      POLJDBCErrMsg.throwSQLException(5, e.getMessage());
      return null;
    }
  }

  public Reader getCharacterStream() throws SQLException
  {
    // Reads the whole lob into memory in one call.
    return new StringReader(getSubString(1, (int) length()));
  }

  public Reader getCharacterStream(long pos, long length) throws SQLException
  {
    return new StringReader(getSubString(pos, (int) length));
  }

  public InputStream getAsciiStream() throws SQLException
  {
    // Gives the raw bytes, which are already the latin1 characters.
    return new ByteArrayInputStream(bytes.getBytes(1, (int) length()));
  }

  public int setString(long pos, String str) throws SQLException
  {
    try
    {
      // A character outside latin1 is encoded as '?', one byte, so the count written still equals
      // the string's length.
      return bytes.setBytes(pos, str.getBytes(NLS_ENCODING));
    }
    catch (UnsupportedEncodingException e)
    {
      POLJDBCErrMsg.throwSQLException(5, e.getMessage());
      return 0;
    }
  }

  public int setString(long pos, String str, int offset, int len) throws SQLException
  {
    // offset and len index characters of str: setString(1, "abcdef", 2, 3) writes "cde" at
    // position 1.
    return setString(pos, str.substring(offset, offset + len));
  }

  public OutputStream setAsciiStream(long pos) throws SQLException
  {
    return bytes.setBinaryStream(pos);
  }

  public Writer setCharacterStream(long pos) throws SQLException
  {
    try
    {
      // The writer's encoder buffers characters, so they reach the lob only on flush or close.
      return new OutputStreamWriter(bytes.setBinaryStream(pos), NLS_ENCODING);
    }
    catch (UnsupportedEncodingException e)
    {
      POLJDBCErrMsg.throwSQLException(5, e.getMessage());
      return null;
    }
  }

  public long position(String searchstr, long start) throws SQLException
  {
    POLJDBCErrMsg.throwSQLException(10);
    return 0;
  }

  public long position(Clob searchstr, long start) throws SQLException
  {
    POLJDBCErrMsg.throwSQLException(10);
    return 0;
  }

  public void truncate(long len) throws SQLException
  {
    POLJDBCErrMsg.throwSQLException(10);
  }

  public void free() throws SQLException
  {
    POLJDBCErrMsg.throwSQLException(10);
  }
}
