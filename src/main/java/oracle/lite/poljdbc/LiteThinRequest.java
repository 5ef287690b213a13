package oracle.lite.poljdbc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds one request and sends it: an int total length counting itself, an int header length, the
 * short call kind, the short opcode, then the arguments, all little-endian. Integer goes as int,
 * Short as short, String as an int length and its bytes (null as length -1), byte[] as raw bytes,
 * and a Binder as its bind description for BindParameter (opcode 5) and as its data otherwise.
 */
class LiteThinRequest extends LiteThinMessage
{
  /**
   * The call kind of driver calls; the server's manager calls take 2.
   */
  static final short DRIVER_CALL = 1;
  private static final int HEADER_LENGTH = 4;
  private static final String NLS_ENCODING = "latin1";

  private DataOutputStream sock_dos;
  private ByteArrayOutputStream buf = new ByteArrayOutputStream(256);
  private LiteJdbcDataOutputStream obuf = new LiteJdbcDataOutputStream(buf);

  LiteThinRequest(DataOutputStream outputStr) throws IOException
  {
    if (outputStr == null)
      throw new IOException("Unable to construct LiteThinRequest: Invalid Socket output stream");
    sock_dos = outputStr;
  }

  /**
   * Returns false, with nothing to send, for an argument of any other type.
   */
  boolean prepareRequest(short opcode, Vector args) throws IOException
  {
    reset();
    obuf.writeShort(DRIVER_CALL);
    obuf.writeShort(opcode);
    for (int i = 0; args != null && i < args.size(); i++)
    {
      Object arg = args.elementAt(i);
      if (arg instanceof Integer)
        obuf.writeInt(((Integer) arg).intValue());
      else if (arg instanceof Short)
        obuf.writeShort(((Short) arg).shortValue());
      else if (arg instanceof String)
      {
        byte[] b = ((String) arg).getBytes(NLS_ENCODING);
        obuf.writeInt(b.length);
        obuf.write(b);
      }
      else if (arg == null)
        obuf.writeInt(-1);
      else if (arg instanceof byte[])
        obuf.write((byte[]) arg);
      else if (arg instanceof Binder)
      {
        if (opcode == 5)
          ((Binder) arg).prepareBindParameterRequest(obuf);
        else
          ((Binder) arg).writeDataFromBinder(obuf);
      }
      else
      {
        reset();
        return false;
      }
    }
    total_length = 8 + buf.size();
    return true;
  }

  void sendRequest() throws IOException
  {
    LiteJdbcDataOutputStream out = new LiteJdbcDataOutputStream(sock_dos);
    out.writeInt(total_length);
    out.writeInt(HEADER_LENGTH);
    buf.writeTo(sock_dos);
    sock_dos.flush();
    reset();
  }

  public void reset()
  {
    super.reset();
    buf.reset();
  }
}
