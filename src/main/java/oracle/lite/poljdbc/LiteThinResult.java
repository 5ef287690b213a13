package oracle.lite.poljdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 *  LiteThinResult class extends the LiteThinMessage class. It has a
 *  stream of messages for getDouble, getInt, getBoolean, ...
 */
class LiteThinResult extends LiteThinMessage
{
  /**
   * Holds INVALID_STATUS until readResult reads the status short from a packet, and again after
   * every reset.
   */
  private short status;

  // Stream reading from the socket
  private LiteJdbcDataInputStream soc_dis;
  // Byte input stream which takes the data from the socket
  // stream.
  private ByteArrayInputStream ibuf;

  // Data input stream reading from ibuf
  private LiteJdbcDataInputStream oibuf;

  private final static short INVALID_STATUS = -88;
  private final static short STATUS_FIELD_SIZE = 2;
  private final static String INVALID_SOCKET_INPUT_STREAM = 
    "Unable to construct LiteThinResult: Invalid Socket input stream";
  private final static String INVALID_RESULT_PACKET = 
    "Read Result Failed: Result packet corrupt";
  private final static String INVALID_OBJECT_INPUT_STREAM = 
    "Get Failed: Invalid Object Input Stream";
  private final static int SQL_NTS = -1;
  private static String NLS_ENCODING = "latin1";


  /**
   * A null stream is rejected with IOException. Until readResult has buffered a packet, oibuf is
   * null and every field reader throws.
   */
  LiteThinResult(DataInputStream inputStr) throws IOException
  {
    if(inputStr != null)
    { 
     soc_dis = new LiteJdbcDataInputStream(inputStr);
     msg_Hdr = new LiteThinResultHdr();
     status  = INVALID_STATUS;
    }
    else
      throw new IOException(INVALID_SOCKET_INPUT_STREAM);

    ibuf = null;
    oibuf = null;
  }

  /** 
   *  getBoolean method returns the boolean value for the requested 
   *  field from the data messages.
   */
  public boolean getBoolean() throws IOException
  {
    // Any nonzero byte reads as true.
    if(oibuf != null)
      return oibuf.readByte() == 0 ? false : true;
    else
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }
  
  /** 
   *  getByte method returns the byte value for the requested 
   *  field from the data messages  
   */
  public byte getByte() throws IOException
  {
    if(oibuf != null)
      return oibuf.readByte();
    else 
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }

  /** 
   *  getBytes fills the provided byte array with the next bytes
   *  from the data messages.
   */
  public void getBytes(byte buff[]) throws IOException
  {
    // A null or zero-length buffer reads nothing and leaves the packet position unchanged.
    if(buff == null)
      return;
    
    int buff_len = buff.length;
    
    for(int i = 0; i < buff_len; i++)
    {
      buff[i] = getByte();
    }
  }
  
  /**
   *  getChar method returns the character value for the requested
   *  field.
   */
  
  public char getChar() throws IOException
  {
    return (char)(this.getByte() & 0xff);
  }
  
  /** 
   *  getDate method returns the date value for the requested 
   *  field from the data messages  
   */
  public java.sql.Date getDate() throws IOException
  {
    // A date is three shorts: year, month 1 to 12, then day. The month is made zero-based for the
    // calendar, so month 3 becomes index 2.
    short year  = getShort();
    short month = getShort();
    short day   = getShort();
    
    LiteThinCalendar thinCal = new LiteThinCalendar(
      year, month - 1, day);

    return new java.sql.Date(thinCal.getTimeInMillis());
  }
  
  
  /** getDouble method returns the double value for the requested 
   *  field from the data messages   
   */
  public double getDouble() throws IOException
  {
    if(oibuf != null)
      return oibuf.readDouble();
    else
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }
  
  /** 
   *  getFloat method returns the float value for the requested 
   *  field from the data messages   
   */
  public float getFloat() throws IOException
  {
    if(oibuf != null)
      return oibuf.readFloat();
    else 
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }
  
  /** 
   *  getInt method returns the integer value for the requested 
   *  field from the data messages   
   */
  public int getInt() throws IOException
  {
    if(oibuf != null)
      return oibuf.readInt();
    else 
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }
  
  
  /** 
   *  getLong method returns the long value for the requested 
   *  field from the data messages   
   */
  public long getLong() throws IOException
  {
    if(oibuf != null)
      return oibuf.readLong();
    else 
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }
  
  /** getShort method returns the short value for the requested 
   *  field from the data messages   
   */
  public short getShort() throws IOException
  {
    if(oibuf != null)
      return oibuf.readShort();
    else 
      throw new IOException(
		      LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
  }
  /**
   *  getStatus returns the status of the statement execution.
   */
  public short getStatus()
  {
    return status;
  }
  
  /**
   *  getString returns the character value of the next 
   *  field from the data messages.
   */
  public String getString(short maxlen) throws IOException
  {    
    // If maxlen > 0, exactly maxlen bytes are consumed and only those before the first zero byte
    // are decoded with NLS_ENCODING. For example, maxlen 8 over "abc" and five zero bytes gives
    // "abc" and consumes 8 bytes. SQL_NTS reads through a zero terminator. Any other maxlen reads
    // nothing and returns null.
    String retval = null;
    
    if(maxlen  > 0)
    {
      // maxlen is valid and is given by the user
      
      byte str_byte[]  = new byte[maxlen];
      if(oibuf != null)
      {
	// readFully throws EOFException if fewer than maxlen bytes remain in the packet.
	oibuf.readFully(str_byte);
      }
      else
	throw new IOException(
			LiteThinResult.INVALID_OBJECT_INPUT_STREAM);
      
      //Find the length of the string within the buffer
      int    index = 0;
      while(index<str_byte.length)
      {
	if(str_byte[index]==0)
	  break;
	++index;
      }
	
      byte[] str = new byte[index];
      System.arraycopy(str_byte, 0, str, 0, index);
      retval = new String(str, NLS_ENCODING);
    }
    else if(maxlen == LiteThinResult.SQL_NTS)
    {
      // Null terminated String
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The terminating zero byte is consumed but never added to the string.
      byte chr = oibuf.readByte();
      while(chr != 0)
      {
	bos.write(chr);
	chr = oibuf.readByte();
      }
      retval = new String(bos.toByteArray(), NLS_ENCODING);
    }
    
    return retval;
   }
    
  /**
    *  getTime method returns the Time value for the requested
    *  field from the data messages.
    */
  public Time getTime() throws IOException
  {
    // A time is three shorts, in the order hour, minute, second.
    short hour = getShort();
    short min  = getShort();
    short sec  = getShort();
    return new Time(hour, min, sec);
  }
  
  /**
   *  getTimeStamp method returns the TimeStamp value for the 
   *  requested field from the data messages.
   */
  public Timestamp getTimeStamp() throws IOException
  {
    // A timestamp is six shorts (year, month, day, hour, minute, second) followed by an int of
    // nanoseconds, 16 bytes in all.
    short year  = getShort();
    short month = getShort();
    short day   = getShort();
    short hour  = getShort();
    short min   = getShort();
    short sec   = getShort();
    
    // get fractional second, which is in nanoseconds
    int nanos = getInt();
 
    // convert nanos to millisecs, as we have only millisecs to set
    //the msec field. we ignore microsecs  
    int msec = nanos / 1000000;  // set fractional sec
    
    // For example, nanos 123456789 gives msec 123 and the rest is dropped. The month is made
    // zero-based as in getDate.
    LiteThinCalendar thinCal = new LiteThinCalendar(
      year, month-1, day, hour, min, sec, msec); 
    
    //returns value of this Calendar in milliseconds
    return new Timestamp(thinCal.getTimeInMillis());
  }

  /*
   * readData method readdata supplied by the binder class which is of type
   * bindstruct
   */
  public void readData(Binder bind, short paramID) throws IOException  
  {
    // With a null binder, nothing is read from the packet.
    if(bind != null)
      bind.readDataIntoBinder(this, paramID);
    return;
  }
  
  /** 
   *  readResult receives the result packet and prepares for the 
   *  data retrieval. Method returns the message length
   */
  public int readResult() throws StreamCorruptedException, IOException
  {
    // Drops the previous packet first, so if this read fails the getters throw instead of
    // returning stale data.
    reset();
    
    // set the data length
    total_length = soc_dis.readInt();
    // read in the header length
    int msgHdrLen = soc_dis.readInt();
    
    ((LiteThinResultHdr)msg_Hdr).setHeaderLength(msgHdrLen);
    
    // A packet holds an int total length that counts itself, an int header length, a short status,
    // and then total_length - 10 payload bytes.
    status = soc_dis.readShort();
    
    //Now we know the length of the rest of the data
    
    if(total_length < 10) // Two ints, one short
      throw new StreamCorruptedException(INVALID_RESULT_PACKET);

    //Read the rest of the data from soc_dis as it arrives
    int remaining = total_length - 10;
    // Reads in chunks of at most 8192 bytes. For example, total_length 20000 leaves 19990 bytes,
    // read as 8192, 8192 and 3606.
    ByteArrayOutputStream data = 
      new ByteArrayOutputStream(Math.min(remaining, 8192));
    while(remaining > 0)
    {
      byte[] chunk = new byte[Math.min(remaining, 8192)];
      // readFully blocks until the chunk is full and throws EOFException if the stream ends first.
      soc_dis.readFully(chunk);
      data.write(chunk, 0, chunk.length);
      remaining -= chunk.length;
    }
    byte[] bytearr = data.toByteArray();
    
    //Create a ByteArrayInputStream using the data
    ibuf = new ByteArrayInputStream(bytearr);
    
    //Create a DataInputStream for reading using ibuf
    oibuf = new LiteJdbcDataInputStream(ibuf);
    
    // The returned length includes the 10 fixed header bytes.
    return total_length;
  }
  
  /**
   *  reset sets the attributes to their default values.
   */
  public void reset()
  {
    super.reset();
    if(ibuf != null)
    {
      status = INVALID_STATUS;
      // reset Input Streams
      ibuf  = null;
      oibuf = null;
    }
    status = INVALID_STATUS;
  }

  /**
   * The field is static, so this applies to every instance. An unknown charset name makes
   * fixed-length getString throw UnsupportedEncodingException.
   */
  static void setNLSEncoding(String nlsEncoding) {
    NLS_ENCODING = nlsEncoding;
  }
}
