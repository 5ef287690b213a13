/*
 * Prepares and runs a parameterized SQL statement over a thin client link. prepare() sends the SQL
 * text, gets the marker count, sizes sqlParamsVector with one null slot per marker and asks the
 * server for each marker's SQL type. setVal, setNull and bindStreamParam each fill the Binder in
 * one slot under the lt_req lock. execute() then sends every Binder for binding, one round trip
 * each, before passing the input and input/output ones to thinExecute. For data-at-exec streams,
 * paramData reports which marker wants data and setRTStreamVal sends the bytes. Every server call
 * holds lt_req and then lt_res, so each request is paired with its own reply.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Uses the statement handle jhstmt, the connection handle jhdbc, conn and the lt_req/lt_res
 * request and response objects from LiteThinJDBCStatement; none of them is declared here.
 */
class LiteThinJDBCPreparedStatement
		extends oracle.lite.poljdbc.LiteThinJDBCStatement implements oracle.lite.poljdbc.LiteJDBCPrepStmt {

  /**
   * SQL text kept from the constructor; only prepare() sends it to the server.
   */
  protected String sql;

  /**
   * Marker count returned by thinSqlPrepare; when it is zero or negative, prepare() creates no
   * parameter vector.
   */
  protected int numSqlParams = 0;

  /**
   * Slot i holds the Binder for marker i+1; a slot stays null until a setter fills it. Only
   * prepare() creates this vector, so every binding method depends on prepare() having run with at
   * least one marker.
   */
  protected Vector sqlParamsVector;

  /**
   * Length of each pcbValue array built here; only index 0 is ever written, and finalize() puts it
   * back to 1.
   */
  protected int paramOption = 1;

  /**
   * Upper limit on the number of characters sent for a BigDecimal bound as text.
   */
  private static final int SDT_NUMERIC_PRECISION = 38;

  /**
   * Only stores the SQL and sends nothing to the server; prepare() must run before any parameter
   * can be set.
   */
  LiteThinJDBCPreparedStatement(LiteThinJDBCConnection conn, String sql)
      throws SQLException {
    super(conn);
    this.sql = sql;
  }

  /**
   * Marks a marker as an input whose data arrives at execute time: the length field carries the
   * data-at-exec marker and the value holds the marker number rather than data. The bytes follow
   * later through setRTStreamVal, once paramData has named this marker.
   */
  public void bindStreamParam(int parameterIndex, short cType, short sqlType,
      int cbColDef)
      throws SQLException {
    synchronized (lt_req) {
      if (parameterIndex < 1)
        POLJDBCErrMsg.throwSQLException(3,
            "bindStreamParam: Invalid parameter index");

      int dataIdx = parameterIndex - 1;
      Binder tmpBinderObj = (Binder) (sqlParamsVector.elementAt(dataIdx));
      // An existing binder is reused and each of its fields below is overwritten, so nothing from
      // an earlier binding remains in the fields this method sets.
      tmpBinderObj = (tmpBinderObj != null ? tmpBinderObj : new Binder(Binder.PARAM));
      tmpBinderObj.setCatagory(Binder.PARAM);

      int[] pcbValue = new int[paramOption];
      tmpBinderObj.setMarkerPosition((short) parameterIndex);
      tmpBinderObj.setParamType((short) 1); // input parameter
      tmpBinderObj.setCType(cType);
      tmpBinderObj.setSqlType(sqlType);
      tmpBinderObj.setCbColDef(cbColDef);
      tmpBinderObj.setScale((short) 0);
      // A buffer size of 0 works here because no bytes are held locally; they are streamed later.
      tmpBinderObj.setCbValueMax(0);
      pcbValue[0] = POLJDBCSqlmacros.SQL_LEN_DATA_AT_EXEC(0);
      tmpBinderObj.setPcbValue(pcbValue);
      // The 1-based marker number, boxed, lets the server refer back to this marker when it asks
      // for its data.
      tmpBinderObj.setRgbValue(new Integer(parameterIndex));
      sqlParamsVector.setElementAt(tmpBinderObj, dataIdx);
    }
  }

  public boolean execute()
      throws SQLException {
    if (jhstmt == 0) {
      POLJDBCErrMsg.throwSQLException(3,
          "execute: Invalid Statement Handle");
    }
    Binder tmpBinderObj = null;
    boolean hasResultSet = false;
    int paramSize = 0, prmIx;
    if (sqlParamsVector != null)
      paramSize = sqlParamsVector.size();
    // Capacity is one slot for the statement handle plus one per parameter.
    Vector fnArgs = new Vector(paramSize + 1);
    fnArgs.addElement(new Integer(jhstmt));

    // Each binder is bound in its own round trip before the execute request is sent. A slot that
    // was never set is null, so thinBindParameter rejects it with "Invalid Argument" and execute
    // fails.
    for (prmIx = 0; prmIx < paramSize; prmIx++) {
      tmpBinderObj = (Binder) (sqlParamsVector.elementAt(prmIx));
      thinBindParameter(tmpBinderObj);
      short paramType = tmpBinderObj.getParamType();
      // input and input/output parameters are sent with the execute request
      if ((paramType == 1) || (paramType == 2))
        fnArgs.addElement(tmpBinderObj);
    }
    // thinExecute gets both the filtered argument list and the full vector, so output-only
    // parameters (type 4) are still reachable when results come back.
    hasResultSet = thinExecute(fnArgs, sqlParamsVector);
    // The argument list is local, and clearing it releases the references to the binders.
    fnArgs.removeAllElements();
    return hasResultSet;
  }

  /**
   * The superclass cleanup runs first; after that, this object's SQL text and parameter vector are
   * dropped and paramOption goes back to its default of 1.
   */
  protected void finalize()
      throws SQLException {
    super.finalize();
    sql = null;
    numSqlParams = 0;
    if (sqlParamsVector != null)
      sqlParamsVector.removeAllElements();
    sqlParamsVector = null;
    paramOption = 1;
  }

  /**
   * Maps an ODBC SQL type code to the C type used to carry its value. Text and exact numeric types
   * travel as character data: for example 3 (SQL_DECIMAL) becomes 1. Float and double both become
   * 8, and the three binary types become -2. Any code not listed makes this report "Invalid SQL
   * Type".
   */
  private short getCTypeFromSqlType(short sqlType)
      throws SQLException {
    int cType = 0;

    // ODBC SQL type -> ODBC C type
    switch (sqlType) {
      case 1:  // SQL_CHAR
      case 12: // SQL_VARCHAR
      case -1: // SQL_LONGVARCHAR
      case 3:  // SQL_DECIMAL
      case 2:  // SQL_NUMERIC
        cType = 1; // SQL_C_CHAR
        break;
      case -7: // SQL_BIT
        cType = -7;
        break;
      case -6: // SQL_TINYINT
        cType = -6;
        break;
      case 5: // SQL_SMALLINT
        cType = 5;
        break;
      case 4: // SQL_INTEGER
        cType = 4;
        break;
      case 7: // SQL_REAL
        cType = 7;
        break;
      case 6: // SQL_FLOAT
      case 8: // SQL_DOUBLE
        cType = 8;
        break;
      case -2: // SQL_BINARY
      case -3: // SQL_VARBINARY
      case -4: // SQL_LONGVARBINARY
        cType = -2; // SQL_C_BINARY
        break;
      case -5: // SQL_BIGINT, bound as character data
        cType = 1;
        break;
      case 9: // SQL_DATE
        cType = 9;
        break;
      case 10: // SQL_TIME
        cType = 10;
        break;
      case 11: // SQL_TIMESTAMP
        cType = 11;
        break;
      default:
        POLJDBCErrMsg.throwSQLException(3,
            "getCTypeFromSqlType: Invalid SQL Type");
    }
    return ((short) cType);
  }

  /**
   * Asks the server which data-at-exec marker needs data next. For status 99 it returns that
   * marker's zero-based slot and sets dataNeeded[0] to true: for example, the server reports 3, so
   * 2 is returned. For status 0 or 1 it sets the flag to false and returns 0. A caller can then
   * look up the slot and send bytes with setRTStreamVal before calling again.
   */
  public int paramData(boolean[] dataNeeded)
      throws SQLException {
    short result_status;
    // The request carries only the statement handle.
    Vector fnArgs = new Vector(1);
    int paramnumber = 0;
    fnArgs.addElement(new Integer(jhstmt));
    // lt_req is held through the send and lt_res through the read, so no other thread's request
    // can get between this request and its reply.
    synchronized (lt_req) {
      try {
        if (lt_req.prepareRequest((short) 38, fnArgs) != true)
          POLJDBCErrMsg.throwSQLException(3,
              "paramData: Prepare Request Failed");

        lt_req.sendRequest();
      } catch (IOException e) {
        POLJDBCErrMsg.throwSQLException(3,
            "paramData: Request Communication Failed");
      }
      synchronized (lt_res) {
        try {
          lt_res.readResult();
          result_status = lt_res.getStatus();
          // For statuses other than 0, 1 and 99, dataNeeded[0] keeps the value the caller passed
          // in.
          if ((result_status == 0) || (result_status == 1)) {
            dataNeeded[0] = false;
          }

          switch (result_status) {
            case -1: // failure
              conn.thinSQLError(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt);
              break;
            case 1: // success with info
              appendWarning(conn.thinSQLWarning(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt));
              break;
            case -2: // invalid handle
              POLJDBCErrMsg.throwSQLException(3,
                  "paramData: Invalid Handle");
            case 2: // still executing
              throw new SQLException("paramData: Still Executing");
            case 99: // need data
              // The marker number follows the status in the same result.
              paramnumber = lt_res.getInt();
              // the server marks from 1 but the vector makes from 0
              paramnumber--;
              dataNeeded[0] = true;
              break;
            default:
              break;
          }
        } catch (IOException e) {
          POLJDBCErrMsg.throwSQLException(3,
              "paramData: Result Communication Failed");
        }
      }
    }
    return paramnumber;
  }

  /**
   * Prepares the SQL and returns one ODBC SQL type per marker, in marker order. It returns null
   * when there are no markers. For example, SQL with two markers gives numSqlParams 2 and a vector
   * of two null slots, and then markers 1 and 2 are described.
   */
  public int[] prepare()
      throws SQLException {
    int[] sqlTypeValues = null;
    this.numSqlParams = thinSqlPrepare(sql);
    // A zero or negative count returns before the vector is created or replaced, so a vector from
    // an earlier prepare is left as it was.
    if (numSqlParams <= 0) return sqlTypeValues;
    sqlTypeValues = new int[this.numSqlParams];
    sqlParamsVector = new Vector(this.numSqlParams);
    // setSize fills the slots with null, so setElementAt and elementAt work at any index below the
    // count before any value is set.
    sqlParamsVector.setSize(this.numSqlParams);
    for (int index = 0; index < this.numSqlParams; index++) {
      // Markers are numbered from 1 on the server, while the array and the vector count from 0.
      sqlTypeValues[index] = thinDescribeParam(index + 1);
    }
    return sqlTypeValues;
  }

  /**
   * Returns false and writes nothing to the stream.
   */
  boolean prepareSqlSetPosRequest(LiteJdbcDataOutputStream out) {
    return false;
  }

  /**
   * With clearAll false, each existing binder is reset in place and the slots are kept. With
   * clearAll true, every slot is removed and the vector's size drops to zero. This method locks
   * the statement object itself, not lt_req.
   */
  public synchronized void reset(boolean clearAll)
      throws SQLException {
    // A null vector means nothing was prepared with markers, so there is nothing to reset.
    if (sqlParamsVector == null) return;

    if (clearAll == false) {
      int size = sqlParamsVector.size();
      Binder tmpBinderObj = null;
      for (int i = 0; i < size; i++) {
        tmpBinderObj = (Binder) (sqlParamsVector.elementAt(i));
        // A marker never set has no binder.
        if (tmpBinderObj != null)
          tmpBinderObj.resetBinder();
      }
    } else {
      sqlParamsVector.removeAllElements();
    }
  }

  /**
   * Binds SQL NULL to a marker. The C type comes from the ODBC mapping of java_type, but the
   * binder's SQL type is set to java_type exactly as passed in. A length of -1 marks the value as
   * null, and no buffer is needed.
   */
  public void setNull(int parameterIndex, short java_type)
      throws SQLException {
    synchronized (lt_req) {
      boolean isModify = false;
      Binder tmpBinderObj = null;
      int dataIdx = 0;
      if (parameterIndex < 1)
        POLJDBCErrMsg.throwSQLException(3,
            "setNull: Invalid parameter index");

      Object stream_val = null;
      int[] pcbValue = new int[paramOption];
      // An unmapped type makes getCTypeFromSqlType report an error before any binder is looked up
      // or changed.
      short cType = getCTypeFromSqlType((short) POLJDBCSqlmacros.jSQLType2ODBCSQLType(java_type));

      dataIdx = parameterIndex - 1;
      tmpBinderObj = (Binder) (sqlParamsVector.elementAt(dataIdx));
      // A new binder is never modified, so the check below always makes it an input parameter
      // (type 1).
      if (tmpBinderObj == null) {
        tmpBinderObj = new Binder(Binder.PARAM);
        isModify = false;
      } else
        isModify = true;

      tmpBinderObj.setCatagory(Binder.PARAM);
      tmpBinderObj.setMarkerPosition((short) parameterIndex);
      short paramType = tmpBinderObj.getParamType();
      // an output or input/output parameter stays input/output
      if ((isModify == true) && ((paramType == 4) || (paramType == 2))) {
        tmpBinderObj.setParamType((short) 2);
      } else {
        tmpBinderObj.setParamType((short) 1);
      }

      tmpBinderObj.setCType(cType);
      tmpBinderObj.setSqlType(java_type);
      tmpBinderObj.setCbColDef(0);
      tmpBinderObj.setScale((short) 0);
      tmpBinderObj.setCbValueMax(0);
      pcbValue[0] = -1; // null data
      tmpBinderObj.setPcbValue(pcbValue);
      // The value is null; the -1 length above is what marks the null.
      tmpBinderObj.setRgbValue(stream_val);
      sqlParamsVector.setElementAt(tmpBinderObj, dataIdx);
    }
  }

  /**
   * Encodes the string as latin1, one byte per character, and sends all of it as a single chunk of
   * data-at-exec data. A null string causes a NullPointerException from getBytes.
   */
  public void setRTStreamVal(String val)
      throws SQLException {
    byte[] str = null;
    try {
      str = val.getBytes("latin1");
    } catch (UnsupportedEncodingException e) {
      POLJDBCErrMsg.throwSQLException(3,
          "setRTStreamVal: Attempted Unsupported Encoding");
    }
    thinPutPartialData(str, str.length);
    return;
  }

  /**
   * Sends length bytes from val as one chunk, but only for ASCIISTREAM and BINARYSTREAM; any other
   * stream kind is reported as an error. length may be smaller than the array.
   */
  public void setRTStreamVal(short stream_type, byte[] val, int length)
      throws SQLException {
    switch (stream_type) {
      case ASCIISTREAM:
      case BINARYSTREAM:
        thinPutPartialData(val, length);
        break;
      default:
        POLJDBCErrMsg.throwSQLException(3,
            "setRTStreamVal: Invalid Stream Kind");
    }
    return;
  }

  /**
   * Creates or updates the Binder for one marker from a value and its type code. It picks the C
   * type and byte length for that code and stores the value. The buffer size, cbValueMax, only
   * ever grows. For example, binding "abc" and then "hello" to the same marker gives a buffer size
   * of 3 and then 5; binding "hi" after that keeps 5, while the length becomes 2.
   */
  public void setVal(int parameterIndex, int java_type, int sqlTypeVal,
      int scale, Object val)
      throws SQLException {
    synchronized (lt_req) {
      if (parameterIndex < 1)
        POLJDBCErrMsg.throwSQLException(3,
            "setVal: Invalid parameter index");
      int dataLen = 0;
      boolean isModify = false;
      int cbValueMax_orig = 0;
      int dataIdx = 0;

      dataIdx = parameterIndex - 1;
      int[] pcbValue = new int[paramOption];
      Binder tmpBinderObj = (Binder) (sqlParamsVector.elementAt(dataIdx));
      if (tmpBinderObj == null) {
        tmpBinderObj = new Binder(Binder.PARAM);
        isModify = false;
      } else
        isModify = true;

      tmpBinderObj.setCatagory(Binder.PARAM);
      // The binder's previous buffer size; each case below raises it only when the new value needs
      // more.
      cbValueMax_orig = tmpBinderObj.getCbValueMax();

      short paramType = tmpBinderObj.getParamType();

      // an output or input/output parameter stays input/output
      if ((isModify == true) && ((paramType == 4) || (paramType == 2)))
        tmpBinderObj.setParamType((short) 2);
      else
        tmpBinderObj.setParamType((short) 1);

      // Each case sets the marker position, C type, SQL type, scale and length. sqlTypeVal and
      // scale are stored as passed in, except for BLOB and CLOB, which force scale to 0.
      switch (java_type) {
        case 36865: { // String
          String strVal = String.valueOf(val);
          // dataLen counts the string's chars, not encoded bytes.
          dataLen = strVal.length();
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 1);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = dataLen;
          tmpBinderObj.setPcbValue(pcbValue);

          if (cbValueMax_orig < dataLen) {
            tmpBinderObj.setCbValueMax(dataLen);
          }
          if (val instanceof String) {
            tmpBinderObj.setRgbValue(strVal);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of String");
        }
        break;
        case 36866: { // Boolean
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          // Unlike the other cases, Boolean sets the parameter type back to input (1), overriding
          // the input/output choice made above.
          tmpBinderObj.setParamType((short) 1);
          tmpBinderObj.setCType((short) -7);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 1;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 1) {
            tmpBinderObj.setCbValueMax(1);
          }
          if (val instanceof Boolean) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Boolean");
        }
        break;
        case 36867: { // Byte
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) -6);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 1;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 1) {
            tmpBinderObj.setCbValueMax(1);
          }
          if (val instanceof Byte) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Byte");
        }
        break;
        // Fixed-size numeric types use their Java byte widths as both the length and the minimum
        // buffer size: Short 2, Integer 4, Float 4 and Double 8.
        case 36868: { // Short
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 5);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 2;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 2) {
            tmpBinderObj.setCbValueMax(2);
          }
          if (val instanceof Short) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Short");
        }
        break;
        case 36869: { // Integer
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 4);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 4;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 4) {
            tmpBinderObj.setCbValueMax(4);
          }
          if (val instanceof Integer) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Integer");
        }
        break;
        // Sent as decimal text. For example, 12345L becomes "12345" with length 5 and C type 1.
        // The text is stored rather than the Long itself.
        case 36870: { // Long, bound as character data
          String strVal = String.valueOf(val);
          dataLen = strVal.length();
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 1);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = dataLen;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < dataLen) {
            tmpBinderObj.setCbValueMax(dataLen);
          }
          if (val instanceof Long) {
            tmpBinderObj.setRgbValue(strVal);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Long");
        }
        break;
        case 36871: { // Float
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 7);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 4;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 4) {
            tmpBinderObj.setCbValueMax(4);
          }
          if (val instanceof Float) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Float");
        }
        break;
        case 36872: { // Double
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 8);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 8;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 8) {
            tmpBinderObj.setCbValueMax(8);
          }
          if (val instanceof Double) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Double");
        }
        break;
        // For example, 1.5 gives "1.5" with length 3. A 45-character string keeps only its first
        // 38 characters, and that shortened text is what gets stored.
        case 36873: { // BigDecimal, bound as character data cut to the numeric precision
          String strVal = String.valueOf(val);
          dataLen = Math.min(strVal.length(), SDT_NUMERIC_PRECISION);
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 1);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = dataLen;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < dataLen) {
            tmpBinderObj.setCbValueMax(dataLen);
          }
          if (val instanceof BigDecimal) {
            tmpBinderObj.setRgbValue(strVal.substring(0, dataLen));
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of BigDecimal");
        }
        break;
        // The byte array's length is read first because it sets the column size, the length and
        // the buffer size. This is the only case here that uses a non-zero column size taken from
        // the data.
        case 36874: { // byte[]
          if (val instanceof byte[]) {
            dataLen = ((byte[]) val).length;
          } else
            POLJDBCErrMsg.throwSQLException(3,
                "setVal: val *NOT* an instance of byte array");
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) -2);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setScale((short) scale);
          tmpBinderObj.setCbColDef(dataLen);
          pcbValue[0] = dataLen;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < dataLen) {
            tmpBinderObj.setCbValueMax(dataLen);
          }
          tmpBinderObj.setRgbValue((byte[]) val);
        }
        break;
        // Date and Time both use a fixed length of 6, and Timestamp uses 16. The java.sql objects
        // are stored as they are.
        case 36875: { // Date
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 9);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 6;

          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 6) {
            tmpBinderObj.setCbValueMax(6);
          }
          if (val instanceof Date) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Date");
        }
        break;
        case 36876: { // Time
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 10);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 6;

          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 6) {
            tmpBinderObj.setCbValueMax(6);
          }
          if (val instanceof Time) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Time");
        }
        break;
        case 36877: { // Timestamp
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) 11);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(0);
          tmpBinderObj.setScale((short) scale);
          pcbValue[0] = 16;

          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 16) {
            tmpBinderObj.setCbValueMax(16);
          }
          if (val instanceof Timestamp) {
            tmpBinderObj.setRgbValue(val);
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of Timestamp");
        }
        break;
        // A BLOB is sent as its 4-byte integer locator in binary form, not as its contents; the
        // scale argument is ignored and set to 0.
        case 36878: { // BLOB, bound by its locator
          int locator = ((oracle.lite.poljdbc.BLOB) val).getLocator();
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) -2);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(4);
          tmpBinderObj.setScale((short) 0);
          pcbValue[0] = 4;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 4) {
            tmpBinderObj.setCbValueMax(4);
          }
          if (val instanceof oracle.lite.poljdbc.BLOB) {
            tmpBinderObj.setRgbValue(new Integer(locator));
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of BLOB");
        }
        break;
        // Handled the same way as the BLOB case: a 4-byte integer locator sent as binary, with
        // scale 0.
        case 36879: { // CLOB, bound by its locator
          int locator = ((oracle.lite.poljdbc.CLOB) val).getLocator();
          tmpBinderObj.setMarkerPosition((short) parameterIndex);
          tmpBinderObj.setCType((short) -2);
          tmpBinderObj.setSqlType((short) sqlTypeVal);
          tmpBinderObj.setCbColDef(4);
          tmpBinderObj.setScale((short) 0);
          pcbValue[0] = 4;
          tmpBinderObj.setPcbValue(pcbValue);
          if (cbValueMax_orig < 4) {
            tmpBinderObj.setCbValueMax(4);
          }

          if (val instanceof oracle.lite.poljdbc.CLOB) {
            tmpBinderObj.setRgbValue(new Integer(locator));
          } else POLJDBCErrMsg.throwSQLException(3,
              "setVal: val *NOT* an instance of CLOB");
        }
        break;
        default:
          POLJDBCErrMsg.throwSQLException(3,
              "setVal: Invalid java_type");
      } // end case for java_type
      // Storing the binder back is the only step that puts a new binder into its slot.
      sqlParamsVector.setElementAt(tmpBinderObj, dataIdx);
    }
  }

  /**
   * Sends one bind request, code 5, with the statement handle and the binder. Statuses 0 and 1
   * count as success, and status 1 also adds the server's warning to this statement. Any other
   * status goes to conn.thinSQLError.
   */
  protected void thinBindParameter(Binder binderObj)
      throws SQLException {
    int result_status;

    if (this.jhstmt == 0) {
      POLJDBCErrMsg.throwSQLException(3,
          "thinBindParameter: Invalid Statement Handle");
    }
    if (binderObj == null) {
      POLJDBCErrMsg.throwSQLException(3,
          "thinBindParameter: Invalid Argument");
    }
    // The handle comes first and then the binder; this is the order in which the arguments are
    // packed into the request.
    Vector fnArgs = new Vector(2);
    fnArgs.addElement(new Integer(jhstmt));
    fnArgs.addElement(binderObj);

    synchronized (lt_req) {
      try {
        if (lt_req.prepareRequest((short) 5, fnArgs) != true)
          POLJDBCErrMsg.throwSQLException(3,
              "thinBindParameter: Prepare Request Failed");

        lt_req.sendRequest();
      } catch (IOException e) {
        POLJDBCErrMsg.throwSQLException(3,
            "thinBindParameter: Request Communication Failed");
      }
      synchronized (lt_res) {
        try {
          lt_res.readResult();
          result_status = lt_res.getStatus();
          // 0: success, 1: success with info
          if ((result_status != 0) &&
              (result_status != 1)
              ) {
            conn.thinSQLError(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt);
          }
          if (result_status == 1) {
            appendWarning(conn.thinSQLWarning(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt));
          }
        } catch (IOException e) {
          POLJDBCErrMsg.throwSQLException(3,
              "thinBindParameter: Result Communication Failed");
        }
      }
    }
  }

  /**
   * Sends describe request 14 for one 1-based marker. On status 0 or 1, it reads the type, size,
   * decimal digits and nullability in that order, but returns only the type. For any other status
   * it returns -1, unless an error is raised first.
   */
  private int thinDescribeParam(int parameterIndex)
      throws SQLException {
    int result_status = 0;
    int dataType = -1;
    int paramSize = 0;
    short nullable = 0;
    if (this.jhstmt == 0) {
      POLJDBCErrMsg.throwSQLException(3,
          "thinDescribeParam: Invalid Statement Handle");
    }

    int decimalDigits = 0;
    Vector fnArgs = new Vector(2);
    fnArgs.addElement(new Integer(jhstmt));
    // The marker number is sent as a short, so a marker index is narrowed to 16 bits here.
    fnArgs.addElement(new Short((short) parameterIndex));

    synchronized (lt_req) {
      try {
        if (lt_req.prepareRequest((short) 14, fnArgs) != true)
          POLJDBCErrMsg.throwSQLException(3,
              "thinDescribeParam: Prepare Request Failed");

        lt_req.sendRequest();
      } catch (IOException e) {
        POLJDBCErrMsg.throwSQLException(3,
            "thinDescribeParam: Request Communication Failed");
      }
      synchronized (lt_res) {
        try {
          lt_res.readResult();
          result_status = lt_res.getStatus();
          if ((result_status == 0) || (result_status == 1)) {
            // read metadata
            dataType = lt_res.getShort();
            paramSize = lt_res.getInt();
            decimalDigits = lt_res.getShort();
            nullable = lt_res.getShort();
          }

          switch (result_status) {
            case -1: // failure
              conn.thinSQLError(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt);
              break;
            case 1: // success with info
              appendWarning(conn.thinSQLWarning(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt));
              break;
            case -2: // invalid handle
              POLJDBCErrMsg.throwSQLException(3,
                  "thinDescribeParam: Invalid Handle");
            case 2: // still executing
              throw new SQLException("thinDescribeParam: Still Executing");
            default:
              break;
          }
        } catch (IOException e) {
          POLJDBCErrMsg.throwSQLException(3,
              "thinDescribeParam: Result Communication Failed");
        }
      }
    }
    return (dataType);
  }

  /**
   * Sends one chunk of data-at-exec bytes with request 44: the handle, then the length three
   * times, then the bytes. It rejects a null array or a negative length; a length of 0 is allowed.
   * Status handling matches thinBindParameter.
   */
  private void thinPutPartialData(byte[] data, int length)
      throws SQLException {
    int result_status;

    if (this.jhstmt == 0) {
      POLJDBCErrMsg.throwSQLException(3,
          "thinPutPartialData: Invalid Statement Handle");
    }
    if ((data == null) || (length < 0)) {
      POLJDBCErrMsg.throwSQLException(3,
          "thinBindParameter: Invalid Argument");
    }
    // Capacity five matches the five arguments added below.
    Vector fnArgs = new Vector(5);
    fnArgs.addElement(new Integer(jhstmt));
    fnArgs.addElement(new Integer(length));
    fnArgs.addElement(new Integer(length));
    fnArgs.addElement(new Integer(length));
    fnArgs.addElement(data);

    synchronized (lt_req) {
      try {
        if (lt_req.prepareRequest((short) 44, fnArgs) != true)
          POLJDBCErrMsg.throwSQLException(3,
              "thinPutPartialData: Prepare Request Failed");

        lt_req.sendRequest();
      } catch (IOException e) {
        POLJDBCErrMsg.throwSQLException(3,
            "thinPutPartialData: Request Communication Failed");
      }
      synchronized (lt_res) {
        try {
          lt_res.readResult();
          result_status = lt_res.getStatus();
          // 0: success, 1: success with info
          if ((result_status != 0) &&
              (result_status != 1)) {
            conn.thinSQLError(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt);
          }
          if (result_status == 1) {
            appendWarning(conn.thinSQLWarning(LiteThinJDBCConnection.jhenv, jhdbc, jhstmt));
          }
        } catch (IOException e) {
          POLJDBCErrMsg.throwSQLException(3,
              "thinPutPartialData: Result Communication Failed");
        }
      }
    }
  }

}
