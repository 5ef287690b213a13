package oracle.lite.poljdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A binary lob held by the database and reached through its locator. Positions are 1-based, as
 * in java.sql.Blob; the back end's offsets are 0-based.
 */
public class BLOB implements Blob
{
  LiteJDBCLob lob;

  BLOB(LiteJDBCLob lob)
  {
    this.lob = lob;
  }

  public int getLocator() throws SQLException
  {
    return lob.getLocator();
  }

  public long length() throws SQLException
  {
    return lob.getLobSize();
  }

  /**
   * Returns fewer bytes than asked for when the lob ends first. Reads in pieces of at most 32767
   * bytes, as the thin back end sends a read's length as a short.
   */
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    byte[] buf = new byte[length];
    byte[] piece = new byte[Math.min(length, Short.MAX_VALUE)];
    int n = 0;
    for (int got = piece.length; n < length && got == piece.length; n += got)
    {
      got = lob.getLobVal(pos - 1 + n, Math.min(piece.length, length - n), piece);
      System.arraycopy(piece, 0, buf, n, got);
    }
    if (n == length)
      return buf;
    byte[] part = new byte[n];
    System.arraycopy(buf, 0, part, 0, n);
    return part;
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return new ByteArrayInputStream(getBytes(1, (int) length()));
  }

  public InputStream getBinaryStream(long pos, long length) throws SQLException
  {
    return new ByteArrayInputStream(getBytes(pos, (int) length));
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
    return lob.setLobVal(pos - 1, bytes.length, bytes);
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    byte[] part = new byte[len];
    System.arraycopy(bytes, offset, part, 0, len);
    return setBytes(pos, part);
  }

  /**
   * Each write goes to the lob at once.
   */
  public OutputStream setBinaryStream(final long pos) throws SQLException
  {
    return new OutputStream()
    {
      private long offset = pos - 1;

      public void write(int b) throws IOException
      {
        write(new byte[] {(byte) b}, 0, 1);
      }

      public void write(byte[] b, int off, int len) throws IOException
      {
        byte[] part = new byte[len];
        System.arraycopy(b, off, part, 0, len);
        try
        {
          offset += lob.setLobVal(offset, len, part);
        }
        catch (SQLException e)
        {
          throw new IOException(e.getMessage());
        }
      }
    };
  }

  public long position(byte[] pattern, long start) throws SQLException
  {
    POLJDBCErrMsg.throwSQLException(10);
    return 0;
  }

  public long position(Blob pattern, long start) throws SQLException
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
