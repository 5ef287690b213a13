/*
 * Reads the server's little-endian values by reading them with DataInputStream's big-endian
 * readers and reversing the bytes. For example, the bytes 01 00 read as 0x0100, and reversing
 * gives 1.
 */
package oracle.lite.poljdbc;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the server's little-endian data; DataInputStream reads big-endian and its readers are
 * final.
 */
class LiteJdbcDataInputStream extends FilterInputStream
{
  private DataInputStream din;

  LiteJdbcDataInputStream(InputStream in)
  {
    super(new DataInputStream(in));
    // The same stream as this.in, cast once so its typed readers can be reached.
    din = (DataInputStream) this.in;
  }

  byte readByte() throws IOException
  {
    return din.readByte();
  }

  short readShort() throws IOException
  {
    return Short.reverseBytes(din.readShort());
  }

  int readInt() throws IOException
  {
    return Integer.reverseBytes(din.readInt());
  }

  long readLong() throws IOException
  {
    return Long.reverseBytes(din.readLong());
  }

  float readFloat() throws IOException
  {
    // Goes through readInt, so the byte order is handled in one place.
    return Float.intBitsToFloat(readInt());
  }

  double readDouble() throws IOException
  {
    return Double.longBitsToDouble(readLong());
  }

  void readFully(byte[] b) throws IOException
  {
    // Blocks until b is full, or throws EOFException.
    din.readFully(b);
  }
}
