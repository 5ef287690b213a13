/*
 * Checks the thin protocol's framing without a server: LiteThinRequest writes into a byte buffer,
 * and LiteThinResult reads those bytes back as if they were a reply. roundTrip writes the request
 * and then checks the head that every read starts with (total length, DRIVER_CALL status and
 * operation code), so each test continues from the first argument. Other tests cover how a Binder
 * is written and read back, and that bad lengths are refused.
 */
package oracle.lite.poljdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Vector;

import org.junit.Test;

public class LiteThinRequestTest
{
  /** Sends one request into a buffer and reads it back as LiteThinResult reads a reply. */
  private static LiteThinResult roundTrip(short op, Vector args) throws Exception
  {
    ByteArrayOutputStream wire = new ByteArrayOutputStream();
    LiteThinRequest req = new LiteThinRequest(new DataOutputStream(wire));
    req.prepareRequest(op, args);
    req.sendRequest();
    LiteThinResult res = new LiteThinResult(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
    // readResult returns the length it read, which must equal every byte written.
    assertEquals(wire.size(), res.readResult());
    assertEquals(LiteThinRequest.DRIVER_CALL, res.getStatus());
    assertEquals(op, res.getShort());
    return res;
  }

  private static Binder intBinder() throws Exception
  {
    Binder b = new Binder(Binder.PARAM);
    b.setMarkerPosition((short) 2);
    b.setParamType((short) 1);
    b.setCType((short) 4);
    b.setSqlType((short) 4);
    b.setCbColDef(0);
    b.setScale((short) 0);
    b.setCbValueMax(4);
    b.setPcbValue(new int[] {4});
    b.setRgbValue(new Integer(-7));
    return b;
  }

  @Test
  public void everyArgumentKindReadsBackLittleEndian() throws Exception
  {
    Vector args = new Vector();
    // 0x01020304 only reads back when writer and reader agree on byte order; a mismatch would give
    // 0x04030201.
    args.addElement(new Integer(0x01020304));
    args.addElement(new Short((short) -2));
    args.addElement("abc");
    args.addElement(null);
    args.addElement(new byte[] {9, 8});
    LiteThinResult res = roundTrip((short) 35, args);
    assertEquals(0x01020304, res.getInt());
    assertEquals(-2, res.getShort());
    // A String goes as its int length (3 here) followed by its characters, null goes as length -1
    // with no data, and a byte[] goes as raw bytes with no length before them.
    assertEquals(3, res.getInt());
    assertEquals("abc", res.getString((short) 3));
    assertEquals(-1, res.getInt());
    byte[] raw = new byte[2];
    res.getBytes(raw);
    assertArrayEquals(new byte[] {9, 8}, raw);
  }

  @Test
  public void binderTravelsAsDescriptionForBindAndAsDataOtherwise() throws Exception
  {
    Vector args = new Vector();
    args.addElement(new Integer(5));
    args.addElement(intBinder());
    // Under operation 5 the Binder is written as its description fields, in the order checked
    // below, without its value.
    LiteThinResult bind = roundTrip((short) 5, args);
    assertEquals(5, bind.getInt());
    assertEquals(2, bind.getShort());   // marker
    assertEquals(1, bind.getShort());   // input
    assertEquals(4, bind.getShort());   // C type
    assertEquals(4, bind.getShort());   // SQL type
    assertEquals(0, bind.getInt());     // column size
    assertEquals(0, bind.getShort());   // scale
    assertEquals(4, bind.getInt());     // buffer length
    assertEquals(4, bind.getInt());     // data length

    // Under operation 20 the same Binder sends its data instead: length 4, then the value -7.
    LiteThinResult exec = roundTrip((short) 20, args);
    assertEquals(5, exec.getInt());
    assertEquals(4, exec.getInt());
    assertEquals(-7, exec.getInt());
  }

  @Test
  public void inOutValueLongerThanItsBufferIsRefused() throws Exception
  {
    Vector args = new Vector();
    args.addElement(new Integer(8));
    args.addElement(new Integer(8));
    args.addElement("abcdefgh".getBytes());
    Binder b = new Binder(Binder.PARAM);
    b.setParamType((short) 2);
    b.setCType((short) 1);
    b.setCbValueMax(4);
    try
    {
      // The reply carries 8 bytes for a parameter whose buffer maximum is 4, so reading it must
      // throw IOException instead of filling past the buffer.
      b.readDataIntoBinder(roundTrip((short) 20, args), (short) 2);
      fail("an 8-byte value was read into a 4-byte buffer");
    }
    catch (IOException expected)
    {
    }
  }

  @Test
  public void replyShorterThanItsHeadIsRefused() throws Exception
  {
    // The leading little-endian int says the reply is 8 bytes long, which is too short for its own
    // head, so readResult must throw StreamCorruptedException.
    byte[] wire = {8, 0, 0, 0, 2, 0, 0, 0, 0, 0};
    LiteThinResult res = new LiteThinResult(new DataInputStream(new ByteArrayInputStream(wire)));
    try
    {
      res.readResult();
      fail("a reply of 8 bytes was accepted");
    }
    catch (StreamCorruptedException expected)
    {
    }
  }
}
