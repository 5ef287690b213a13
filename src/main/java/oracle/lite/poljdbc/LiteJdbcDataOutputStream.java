/*
 * Writes little-endian values by reversing each value's bytes before DataOutputStream's big-endian
 * writers run. Writing 1 as an int gives 01 00 00 00.
 */
package oracle.lite.poljdbc;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes little-endian data for the server; DataOutputStream writes big-endian and its writers
 * are final.
 */
class LiteJdbcDataOutputStream extends FilterOutputStream
{
  private DataOutputStream dout;

  LiteJdbcDataOutputStream(OutputStream out)
  {
    super(new DataOutputStream(out));
    dout = (DataOutputStream) this.out;
  }

  /**
   * Without these overrides, FilterOutputStream would pass the array on one byte at a time.
   */
  public void write(byte[] b) throws IOException
  {
    dout.write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    dout.write(b, off, len);
  }

  void writeShort(int v) throws IOException
  {
    // Only the low 16 bits of v are sent: 0x12345 goes out as 45 23.
    dout.writeShort(Short.reverseBytes((short) v));
  }

  void writeInt(int v) throws IOException
  {
    dout.writeInt(Integer.reverseBytes(v));
  }

  void writeLong(long v) throws IOException
  {
    dout.writeLong(Long.reverseBytes(v));
  }

  void writeFloat(float v) throws IOException
  {
    // The float's bits go through writeInt, so they get the same byte order.
    writeInt(Float.floatToIntBits(v));
  }

  void writeDouble(double v) throws IOException
  {
    writeLong(Double.doubleToLongBits(v));
  }
}
