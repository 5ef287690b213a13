package oracle.lite.poljdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

class Binder {
  private byte catagory = PARAM;
  private short col = -1;
  private short fCType = -1;
  private short fParamType = -1;
  private Object rgbValue = null;
  private int cbValueMax = 0;
  private int[] pcbValue = null;
  private int pcbOffset= 0;
  private short fSqlType = -1;
  private int cbColDef = -1;
  private short scale = -1;
  /**
   * Each binder keeps its own counts; setNumParamValues or setNumBindColValues changes only this
   * binder, and resetBinder sets its numParamValues back to 1.
   */
  private short numParamValues = 1;
  private short numColValues = 1;

  public static final byte UNKNOWN = 0;
  public static final byte BINDER = 1;
  public static final byte PARAM = 2;
  public static final int INVALID_PCBVALUE = -88;
//------------------------------------------------messages
  private static final String INVALID_INPUT_STREAM =
    "Binder: Invalid Input Stream";
  private static final String INVALID_OUTPUT_STREAM =
    "Binder: Invalid Output Stream";
  private static final String INVALID_BINDER_CATAGORY =
    "Binder: Invalid arguments to constructor";
  private static final String INVALID_C_TYPE =
    "Binder: Invalid C type found in Binder";
  private static final String INVALID_INDEX =
    "Binder:Invalid index passed or readDataIntoBinder";
  private static final String INVALID_DATA_LENGTH =
    "Binder: Invalid data length";

//      For conversion of datatypes
  private static final String NLS_ENCODING="latin1";
//-------------------------------------------------methods
  Binder(byte catagory) throws IllegalArgumentException {
    if (Binder.isValidCatagory(catagory)) {
      this.catagory = catagory;
    } else {
      throw new IllegalArgumentException(INVALID_BINDER_CATAGORY);
    }

    /*
     *   Parameter binders hold one pcb value per parameter value,
     *   column binders one per column value.
     */
    if (catagory == PARAM) {
      this.rgbValue = null;
      this.pcbValue = new int[numParamValues];
    }
    else if (catagory == BINDER) { 
      this.rgbValue = null;
      this.pcbValue = new int[numColValues];
    }
  
  }

/**
 * Returns the C type of this binder.
 *
 * @return          C type
 */
  public short getCType() {
    return this.fCType;
  }
  
/**
 * Returns the catagory (PARAM or BIND) of this binder.
 *
 * @return          binder catagory
 */
  public byte getCatagory() {
    return this.catagory;
  }
  
/**
 * Returns max buffer length set into the binder
 *
 * @return          max length
 */
  public int getCbValueMax() {
    return this.cbValueMax;
  }

/**
 * Returns position marker of this binder.
 *
 * @return          marker position
 */
  public short getMarkerPostion(byte catagory) {
    // The argument is only checked for validity; either valid category returns the same col, an
    // invalid one returns 0.
    short pos = 0;

    if (Binder.isValidCatagory(catagory)) {
      pos = col;
    }
    return pos;
  }
  
/**
 * Returns type of parameter. This method is only
 * valid when the binder is for a parameter.
 *
 * @return          type of parameter
 */
  public short getParamType() {
    return this.fParamType;
  }

/**
 * Returns pcb value corresponding to index
 *
 * @return          pcb value.
 */
  public int getPcbValue(int index) {
    // Only indexes past the end map to INVALID_PCBVALUE; a negative index reaches the array
    // access.
    if(pcbValue.length <= index)
      return INVALID_PCBVALUE;
    return this.pcbValue[index];
  }

/**
 * Returns object data corresponding to index
 *
 * @return          object data
 */
  public Object getRgbValue(int index) {
    // Out-of-range indexes give null for an array; a non-array value, a Vector included, is
    // returned whole for any index.
    if (rgbValue instanceof Object[]) {
      if ((index >= 0) &&
          (index < ((Object[]) rgbValue).length))
        return ((Object[])rgbValue)[index];
      else
        return null;
    } else
      return rgbValue;
  }

/**
 * Checks whether the given C type is supported.
 *
 * @return          true if the C type is valid
 */
  private static final boolean isValidCType(short type) {
    // Code 99 passes this check, but readDataIntoBinder has no case for it and raises "Invalid
    // SQL_C Type" when such a value is read back.
    boolean isValid = true;

    if (  type != 1 &&
          type != 4 &&
          type != 5 &&
          type != 7 &&
          type != 8 &&
          type != 99 &&
          type != 9 &&
          type != 10 &&
          type != 11 &&
          type != -2 &&
          type != -7 &&
          type != -6 )
         {
         isValid = false;
         }
    return isValid;

  }

  private static final boolean isValidCatagory(byte catagory) {

    boolean isValid = true;

    if (  catagory != BINDER &&
          catagory != PARAM )
       isValid = false;
    return isValid;

  }

  /**
   * Types 2 and 4 are read back by readDataIntoBinder, and types 0 and 4 are skipped by
   * writeDataFromBinder; so 1 is only sent, 2 is both sent and read, 4 is only read and 0 is
   * neither.
   */
  private static final boolean isValidParamType(short type) {
    boolean isValid = true;

    if (  type != 0 &&
          type != 1 &&
          type != 4 &&
          type != 2 )
      isValid = false;
    return isValid;

  }

  private static final boolean isValidSqlType(short type) {
    boolean isValid = true;

    if (  type != 0 &&
          type != 1 &&
          type != 2 &&
          type != 3 &&
          type != 4 &&
          type != 5 &&
          type != 6 &&
          type != 7 &&
          type != 8 &&
          type != 12 &&
          type != 9 &&
          type != 10 &&
          type != 11 &&
          type != -1 &&
          type != -2 &&
          type != -3 &&
          type != -4 &&
          type != -5 &&
          type != -6 &&
          type != -7 &&
          type != -401 &&
          type != -402 )
      isValid = false;
    return isValid;
  }

  /**
   * Prepares binder data for transmition to the server.
   * Only paramBinders can use this method.
   *
   * @param out The data output stream where to write the binder.
   * @exception IOException throws any i/o error during io operation.
   */

  boolean prepareBindParameterRequest(
    LiteJdbcDataOutputStream out) throws IOException {
    // Field order of a bind request: 2+2+2+2+4+2+4+4 = 22 bytes; only pcbValue[0] is sent, even
    // when the binder holds several values. A non-PARAM binder writes nothing and gets false.
    if(catagory == PARAM) {
      out.writeShort(col);                /* col num                   */
      out.writeShort(fParamType);         /* fParamType                */
      out.writeShort(fCType);             /* fCType                    */
      out.writeShort(fSqlType);           /* fSqlType                  */
      out.writeInt(cbColDef);             /* cbColDef                  */
      out.writeShort(scale);              /* scale                     */
      out.writeInt(cbValueMax);           /* cbValueMax                */
      out.writeInt(pcbValue[0]);          /* pcbValue(len prefixed)    */

      return true;
    } 
    else
      return false;
  }
  
  /**
   * Reads data value to be bound into the binder.
   * Only command type 2 is handled; other command types are ignored.
   *   
   * @param in The data input stream where to read data into binder.
   * @param cmdType The type of the returned data.
   * @exception IOException throws any i/o error during io operation.
   */

  void readDataIntoBinder(
    LiteThinResult in, short cmdType) throws IOException {

    Object object = null;
    int numPcbValues = 0;
    int i = 0;
    int len = 0;
    boolean array = false;

    if (in == null) {
      throw new IOException(INVALID_INPUT_STREAM);
    }

    // Since only cmdType 2 gets past here, counter below is always numParamValues.
    if (cmdType != 2) {
      return;
    }

    if (fParamType != 4 &&
        fParamType != 2 )
      return;
    // With more than one value per parameter the server sends the value count first; any count
    // other than 0 or numParamValues is rejected, so client and server must agree on the array
    // size.
    if (numParamValues > 1) { 
      numPcbValues = in.getInt();
      array = true;
    } else 
      numPcbValues = 0;

    if ( numPcbValues != 0 && numPcbValues != numParamValues )
      POLJDBCErrMsg.throwIOException(3, 
        "Param option doesn't match on client & server");
    // A count of 0 is taken as numParamValues, the number of values read below.
    numPcbValues = numParamValues;
    
    int counter = cmdType == 2 ?
        numParamValues : 1;

    for( i=0 ; i< counter ; i++ ) {
      // Each value starts with a pcb length; -1 means no data follows for that value.
      object = null;
      len = in.getInt();     // length or pcblen
      pcbValue[i] = len;
      switch (fCType) {
        case 1 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new Vector(numPcbValues);
              ((Vector)rgbValue).setSize(numPcbValues);
            }
            // Character data carries a second length that is checked against cbValueMax before the
            // buffer is allocated.
            len = readDataLength(in);

            byte[] byteValue = new byte[len];
            in.getBytes(byteValue);
            // the string ends at the first zero byte
            int newLen = 0;
            // The string ends at the first zero byte, e.g. bytes 41 42 00 43 with len 4 give
            // newLen 2 and the text "AB"; the kept bytes are decoded with NLS_ENCODING, as
            // strings are written.
            for(int j=0 ; j<len ; j++) {
              if(byteValue[j] != 0)
                newLen++;
              else break;
            }
            byte[] newByteValue = new byte[newLen];
            System.arraycopy(byteValue,0,newByteValue,0,newLen);
            object = new String(newByteValue, Binder.NLS_ENCODING);
          }
          break;

        case 5 :
          if (len != -1) {
            if(rgbValue == null && array)
              rgbValue = new Short[numPcbValues];
            object = new Short(in.getShort());
          }
          break;

        case 4 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new Integer[numPcbValues];
            }
            object = new Integer(in.getInt());
          }
          break;

        case 7 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new Float[numPcbValues];
            }
            object = new Float(in.getFloat());
          }
          break;
        case 8 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new Double[numPcbValues];
            }
            object = new Double(in.getDouble());
          }
          break;

        case 9 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new LiteJdbcDate[numPcbValues];
            }
            short year = in.getShort();
            short month = in.getShort();
            short day = in.getShort();
            object = new LiteJdbcDate(year, month, day);
          }
          break;

        case 10 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new LiteJdbcTime[numPcbValues];
            }
            short hour = in.getShort();
            short minute = in.getShort();
            short second = in.getShort();
            object = new LiteJdbcTime(hour, minute, second);
          }
          break;
        case 11 :
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new LiteJdbcTimeStamp[numPcbValues];
            }
            short year = in.getShort();
            short month = in.getShort();
            short day = in.getShort();
            short hour = in.getShort();
            short minute = in.getShort();
            short second = in.getShort();
            int fraction = in.getInt();
            object = new LiteJdbcTimeStamp
              (year, month, day, hour, minute, second, fraction);
          }
          break;

        case -2:
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new Vector(numPcbValues);
              ((Vector)rgbValue).setSize(numPcbValues);
            }
            byte[] byteValue = new byte[readDataLength(in)];
            in.getBytes(byteValue);
            object = byteValue;
          }
          break;
        case -7:
        case -6:
          if (len != -1) {
            if(rgbValue == null && array) {
              rgbValue = new Byte[numPcbValues];
            }
            object = new Byte(in.getByte());
          }
          break;
        default :
          POLJDBCErrMsg.throwIOException(3,
            "Invalid SQL_C Type");
      }

      // A NULL value before the array is made leaves its slot null.
      if (array) {
        if (rgbValue instanceof Vector)
          ((Vector)rgbValue).setElementAt(object, i);
        else if (rgbValue != null)
          ((Object[])rgbValue)[i] = object;
      } else
        rgbValue = object;
    }
    // i equals counter here, so a later setPcbValue(int) finds the slots already filled.
    pcbOffset = i;
    return;

  }

  /**
   * Reads the length of a data value and checks it against the
   * buffer length of this binder.
   */
  private int readDataLength(LiteThinResult in) throws IOException {
    int dataLen = in.getInt();
    // A negative length is always rejected; cbValueMax 0 means no upper bound, and setCbValueMax
    // never sets a non-positive value.
    if (dataLen < 0 || (cbValueMax > 0 && dataLen > cbValueMax))
      throw new IOException(INVALID_DATA_LENGTH);
    return dataLen;
  }

  /**
   * Reset all binder's props to initial values.
   */
  public void resetBinder() {
    // UNKNOWN is a category the constructor never accepts, so a reset binder needs setCatagory
    // before use; numColValues is left as it is.
    catagory = Binder.UNKNOWN;
    col = -1;
    fCType = -1;
    fParamType = -1;
    if (rgbValue != null)
      rgbValue = null;
    cbValueMax = 0;
    // A single slot again, whatever numParamValues was before.
    pcbValue = new int[1];
    pcbOffset= 0;
    fSqlType = -1;
    cbColDef = -1;
    scale = -1;
    numParamValues = 1;
  }
  
  /**
   * Sets a new C type into this binder.
   *
   * @param ctype C type of this binder 
   */
  public boolean setCType(short ctype) {
    boolean isValid = Binder.isValidCType(ctype);
    if(isValid) {
      fCType = ctype;
    }
    return isValid;
  }
   
  /**
   * Sets a new catagory of this binder.
   *
   * @param cat catatory of this binder 
   */
  public boolean setCatagory(byte cat) {
    boolean isValid = Binder.isValidCatagory(cat);
    if(isValid) {
      catagory = cat;
    } 
    return isValid;
  }

  /**
   * Sets len of col def.
   *
   * @param len len of col def.
   */
  public void setCbColDef(int len) {
    cbColDef = len;
  }

  /**
   * Sets max len of data.
   *
   * @param len max len of data.
   */
  public void setCbValueMax(int len) {
    // Non-positive lengths are ignored and the previous maximum stays.
    if(len > 0) 
      cbValueMax = len;
  }

  /**
   * Sets position marker of bind.
   *
   * @param marker postion of bind.
   */
  public void setMarkerPosition(short marker) {
    col = marker;
  }

  /**
   * Sets number of column values.
   *
   * @param numValues num of column values
   */
  public void setNumBindColValues(short numValues) {
    // Counts of 0 or 1 are ignored. Existing pcb values are kept at the front of the grown array;
    // a count below the current array length makes arraycopy throw IndexOutOfBoundsException.
    if (numValues > 1) {
      numColValues = numValues;
      int[] val = new int[numColValues];
      System.arraycopy(pcbValue, 0, val, 0, pcbValue.length);
      pcbValue = val;
    }
  }

  /**
   * Sets number of parameter values.
   *
   * @param numValues num of parameters values
   */
  public void setNumParamValues(short numValues) {
    if (numValues > 1) {
      numParamValues = numValues;
      int[] val = new int[numParamValues];
      System.arraycopy(pcbValue, 0, val, 0, pcbValue.length);
      pcbValue = val;
    }
  }

  /**
   * Sets the parameter type.
   *
   * @param paramType new param type.
   */
  public boolean setParamType(short paramType) {
    boolean isValid = Binder.isValidParamType(paramType);
    if (isValid) {
      fParamType = paramType;
    }
    return isValid;
  }

  /**
   * Sets single pcb value.
   *
   * @param value value of the pcb.
   */
  public void setPcbValue(int value) throws IOException {
    // Fills pcb slots in order; once numParamValues slots are used further calls raise an
    // IOException until resetBinder sets pcbOffset back to 0.
    if(pcbOffset < numParamValues) {
      pcbValue[pcbOffset] = value;
      pcbOffset++;
    } else {
      POLJDBCErrMsg.throwIOException
        (3, "Binder:pcbOffset Corrupt");
    }
  }
  
  /**
   * Sets array of pcb value.
   *
   * @param value array of the pcb.
   */
  public void setPcbValue(int[] value) {
    // The array is kept by reference, not copied; null is ignored.
    if(value != null)
      pcbValue = value;
  }
  
  //This methods is for converting from JDBC classes to
  //lite JDBC classes
  /**
   * Sets single rgbValue into this binder.
   *
   * @param value object data of the pcb.
   */

  public void setRgbValue(Object value) {
    boolean array = false;
    int dataLen = 1;
    Object obj = value;
    Object converted = value;
    // Only Timestamp, Date and Time values are converted to the Lite types; any other value, or an
    // array whose element is none of these, is stored as given.
    if (value instanceof Object[]) {
      array = true;
      dataLen = ((Object[])value).length;
    }

    for ( int i=0; i < dataLen; i++) {
      if (array)
        obj = ((Object[])value)[i];
      if (obj instanceof Timestamp) { 
        if (rgbValue == null && array) {
          rgbValue = new LiteJdbcTimeStamp[dataLen];
        }
        converted = toLiteJdbcTimeStamp((Timestamp)obj);
      } else if (obj instanceof Date) { 
        if (rgbValue == null && array) {
          rgbValue = new LiteJdbcDate[dataLen];
        }
        converted = toLiteJdbcDate((Date)obj);
      } else if (obj instanceof Time) { 
        if (rgbValue == null && array) {
          rgbValue = new LiteJdbcTime[dataLen];
        }
        converted = toLiteJdbcTime((Time)obj);
      } else {
        // Right now a conversion for strings is NOT done
        if (array == false) {
          rgbValue = value;
          break;
        } else {
          rgbValue = value;
          return;
        }
      }

      if (array)
        ((Object[])rgbValue)[i] = converted;
      else
        rgbValue = converted;
    }
    return;
  }

  /**
   * Sets scale.
   *
   * @param scale new scale.
   */

  public void setScale(short scale) {
    this.scale = scale;
  }

  /**
   * Sets sql type.
   *
   * @param type new sql type.
   */

  public boolean setSqlType(short type) {
    boolean isValid = Binder.isValidSqlType(type);
    if (isValid) {
      fSqlType = type;
    }
    return isValid;
  }

   /**
   * Converts a JDBC date to a LiteJdbcDate.
   */

  private LiteJdbcDate toLiteJdbcDate(Date myDate)
    throws NumberFormatException {
    // Relies on Date.toString giving "yyyy-mm-dd", so the year is characters 0 to 3, the month 5
    // to 6 and the day 8 to 9.
    String strDate = myDate.toString();
    short year = 0;
    short month = 0;
    short day = 0;
    // "YYYY-MM-DD" (10)
    year = Short.parseShort(strDate.substring(0, 4));
    month = Short.parseShort(strDate.substring(5, 7));
    day = Short.parseShort(strDate.substring(8, 10));
    return new LiteJdbcDate(year, month, day);
  }
  
  private LiteJdbcTime toLiteJdbcTime(Time myTime)
    throws NumberFormatException {
    String strTime = myTime.toString();
    short hour = 0;
    short minute = 0;
    short second = 0;
    // "hh:mm:ss" (8)
    hour = Short.parseShort((strTime.substring(0, 2)));
    minute = Short.parseShort(strTime.substring(3, 5));
    second = Short.parseShort(strTime.substring(6, 8));
    return new LiteJdbcTime(hour, minute, second);
  }

  private LiteJdbcTimeStamp toLiteJdbcTimeStamp(Timestamp myTimeStamp)
    throws NumberFormatException {
    String strTimeStamp = myTimeStamp.toString();
    int jdbcDateLen = strTimeStamp.length();
    short year = 0;
    short month = 0;
    short day = 0;
    short hour = 0;
    short minute = 0;
    short second = 0;
    int nanoSeconds = 0;
    // Both branches parse the same fixed positions; the fraction comes from getNanos rather than
    // the string, so half a second is sent as 500000000.
    switch (jdbcDateLen) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        year = Short.parseShort(strTimeStamp.substring(0, 4));
        month = Short.parseShort(strTimeStamp.substring(5, 7));
        day = Short.parseShort(strTimeStamp.substring(8, 10));
        hour = Short.parseShort(strTimeStamp.substring(11, 13));
        minute = Short.parseShort(strTimeStamp.substring(14, 16));
        second = Short.parseShort(strTimeStamp.substring(17, 19));
        nanoSeconds = myTimeStamp.getNanos();
        break;
      case 16:
      case 17:
      case 18:
      default:
        // "YYYY-MM-DD hh:mm:ss" (19)
        year = Short.parseShort(strTimeStamp.substring(0, 4));
        month = Short.parseShort(strTimeStamp.substring(5, 7));
        day = Short.parseShort(strTimeStamp.substring(8, 10));
        hour = Short.parseShort(strTimeStamp.substring(11, 13));
        minute = Short.parseShort(strTimeStamp.substring(14, 16));
        second = Short.parseShort(strTimeStamp.substring(17, 19));
        nanoSeconds = myTimeStamp.getNanos();
        break;
    }
    return new LiteJdbcTimeStamp(year, month, day, hour,
                                 minute, second, nanoSeconds);
  } 

  /**
   * Writes binder data from Binder to the server
   * Only Parambinders can use this method.
   *
   * @param out The output data stream where write date to.
   * @exception IOException throws any i/o error during io operation.
   */
  void writeDataFromBinder(
    LiteJdbcDataOutputStream out) throws IOException {
    Object obj = null;
    int i = 0;
    if (out == null) {
      throw new IOException(INVALID_OUTPUT_STREAM);
    }

    if (fParamType == 4 ||
        fParamType == 0 )
      return;

    obj = rgbValue;
    for (i=0; i<numParamValues; i++) {
      // we may have a null in the Object
      if (rgbValue == null) {
        out.writeInt(-1);
        continue;
      }

      // A Vector must hold byte[] elements, one per value index, and an empty Vector raises an
      // IOException; a scalar rgbValue matches no branch, so the same value is sent once per value
      // index.
      if (rgbValue instanceof Vector) {
        if(((Vector)(rgbValue)).size() > 0)
          obj = (byte[])(((Vector)(rgbValue)).elementAt(i));
        else
          POLJDBCErrMsg.throwIOException
            (3, "Invalid data type in vector");
      } else if (rgbValue instanceof Boolean[])
        obj = ((Boolean[])(rgbValue))[i];
      else if (rgbValue instanceof String[])
        obj = ((String[])(rgbValue))[i];
      else if (rgbValue instanceof Short[])
        obj = ((Short[])(rgbValue))[i];
      else if (rgbValue instanceof Integer[])
        obj = ((Integer[])(rgbValue))[i];
      else if (rgbValue instanceof Long[])
        obj = ((Long[])(rgbValue))[i];
      else if (rgbValue instanceof Float[])
        obj = ((Float[])(rgbValue))[i];
      else if (rgbValue instanceof Double[])
        obj = ((Double[])(rgbValue))[i];
      else if (rgbValue instanceof Byte[])
        obj = ((Byte[])(rgbValue))[i];
      else if (rgbValue instanceof LiteJdbcTimeStamp[])
        obj = ((LiteJdbcTimeStamp[])(rgbValue))[i];
      else if (rgbValue instanceof LiteJdbcDate[])
        obj = ((LiteJdbcDate[])(rgbValue))[i];
      else if (rgbValue instanceof LiteJdbcTime[])
        obj = ((LiteJdbcTime[])(rgbValue))[i];

      // Variable-length data (byte[] and String) writes its length twice, once as pcb length and
      // once as data length, before the bytes; fixed-size types write one length and then the
      // value.
      if (obj instanceof byte[]) {
        byte[] cb = (byte[])obj; // the byte array to write
        int cblen = cb.length; // length to write
        out.writeInt(cblen);   // pcblen
        out.writeInt(cblen);   // int len of data +
        out.write(cb);         // and data
      } else if (obj instanceof Boolean) {
        Boolean binding = (Boolean)obj;
        out.writeInt(1);   // bool (treated as int) len
        if (binding.booleanValue() == true)
          out.write(1);           // and data
        else
          out.write(0);           // and data
      } else if (obj instanceof String) {
        byte[] cb = ((String)obj).getBytes(Binder.NLS_ENCODING);
        int cblen = cb.length; // length to write
        out.writeInt(cblen);   // pcblen
        out.writeInt(cblen);   // int len of data +
        out.write(cb);           // and data
      } else if (obj instanceof Short) {
        out.writeInt(2);   // len of data +
        out.writeShort(((Short)obj).shortValue());
      } else if (obj instanceof Integer) {
        // For C types 1 and -2 an Integer is framed like byte data: a negative pcbValue[0] sends
        // -2 and then the int, otherwise it sends the length 4 twice and then the int.
        if (fCType == 1 ||
           fCType == -2) {
          if (pcbValue[0] < 0) {
            out.writeInt(-2);   // len of data +
            out.writeInt((int)obj);
          } else {
            out.writeInt(4);   // len of data +
            out.writeInt(4);   // len of data +
            out.writeInt(((Integer)obj).intValue());
          }
        } else {
          out.writeInt(4);   // len of data +
          out.writeInt(((Integer)obj).intValue());
        }
      } else if (obj instanceof Long) {
        out.writeInt(8);   // len of data +
        out.writeLong(((Long)obj).longValue());
      } else if (obj instanceof Float) {
        out.writeInt(4);   // len of data +
        out.writeFloat(((Float)obj).floatValue());
      } else if (obj instanceof Double) {
        out.writeInt(8);   // len of data +
        out.writeDouble(((Double)obj).doubleValue());
      } else if (obj instanceof Byte) {
        out.writeInt(1);   // len of data +
        out.write(((Byte)obj).byteValue());
      } else if (obj instanceof LiteJdbcTimeStamp) {
        // 2+2+2+2+2+2 + 4(frac) = 16 bytes
        out.writeInt(16);   // len of data +
        out.writeShort(((LiteJdbcTimeStamp)obj).getYear());
        out.writeShort(((LiteJdbcTimeStamp)obj).getMonth());
        out.writeShort(((LiteJdbcTimeStamp)obj).getDay());
        out.writeShort(((LiteJdbcTimeStamp)obj).getHour());
        out.writeShort(((LiteJdbcTimeStamp)obj).getMinute());
        out.writeShort(((LiteJdbcTimeStamp)obj).getSecond());
        out.writeInt(((LiteJdbcTimeStamp)obj).getFraction());
      } else if (obj instanceof LiteJdbcDate) {
        // 2+2+2= 6 bytes
        out.writeInt(6);   // len of data +
        out.writeShort(((LiteJdbcDate)obj).getYear());
        out.writeShort(((LiteJdbcDate)obj).getMonth());
        out.writeShort(((LiteJdbcDate)obj).getDay());
      } else if (obj instanceof LiteJdbcTime) {
        // 2+2+2= 6 bytes
        out.writeInt(6);   // len of data +
        out.writeShort(((LiteJdbcTime)obj).getHour());
        out.writeShort(((LiteJdbcTime)obj).getMinute());
        out.writeShort(((LiteJdbcTime)obj).getSecond());
      } else {
        POLJDBCErrMsg.throwIOException
          (3, "Invalid data type in vector");
      }
    }
    return;
  }
}
