/*
 * Implements a result set for the thin client by turning fetch, column-attribute and column-value
 * calls into numbered requests, sent through the connection's request object, and decoding the
 * replies from its result object. Each remote call builds an argument Vector that starts with the
 * statement handle. It locks the request object, prepares and sends the request, then locks the
 * result object, reads the reply and acts on its status code. Status 0 and 1 carry data, and 1
 * also appends a warning from the connection. Status 100 means no data, -1 goes to the
 * connection's error routine, and 2 and -2 are reported as exceptions. Warnings build up in one
 * chain until clearWarnings.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

/* package */ class LiteThinJDBCResultSet implements LiteJDBCResultSet
{
  /**
   * Request and result channel objects taken from the connection in the constructor. Every remote
   * call here locks both, the request object first and the result object second.
   */
  private LiteThinRequest	   lt_req;
  private LiteThinResult	   lt_res;
  private LiteThinJDBCStatement    stmt;
  LiteThinJDBCConnection	   conn;
  private int			   jhdbc; /* Connection Handle */
  private int			   jhstmt;/* Statement  Handle */
  private SQLWarning		   warning; // SQL warning(s).
  /**
   * Buffer length sent for string column attributes. Integer and boolean attributes send 0
   * instead.
   */
  private static final int	STR_COL_ATTR_LEN  = 128;
  /**
   * Object Value types
   */
  private static final int	INT_VAL		  = 0;
  /**
   * Internal codes that choose how a reply is decoded in thinColAttributes and thinGetData. They
   * are local to this class and are not the SQL type codes callers pass in.
   */
  private static final int	STR_VAL		  = 1;
  private static final int	BOOL_VAL	  = 2;
  private static final int	BYTE_VAL	  = 3;
  private static final int	FLT_VAL		  = 4;
  private static final int	DBL_VAL		  = 5;
  private static final int	SHORT_VAL	  = 6;
  private static final int	LONG_VAL	  = 7;
  private static final int	BIGD_VAL	  = 8;
  private static final int	BIN_VAL		  = 9;
  private static final int	DATE_VAL	  = 10;
  private static final int	TIME_VAL	  = 11;
  private static final int	TIMESTAMP_VAL	  = 12;
  private static final int	BLOB_VAL	  = 13;
  private static final int	CLOB_VAL	  = 14;

  /**
   * The handle values are copied once here, so they must already be valid when the result set is
   * built.
   */
  LiteThinJDBCResultSet(LiteThinJDBCStatement stmt)
  {
    this.stmt  = stmt;
    jhdbc      = stmt.getConnectionHdl();
    jhstmt     = stmt.getStatementHdl();
    conn       = stmt.getConnection();
    lt_req     = conn.getRequestObject();
    lt_res     = conn.getResultObject();
  }

  public boolean fetch() throws SQLException
  {
    return thinSqlFetch();
  }

  public boolean extendedFetch(int fOrientation, int offSet)
    throws SQLException
  {
    return thinSqlExtendedFetch(fOrientation, offSet);
  }

  /**
   * The scale argument is not used. Decoding depends only on the column and sqlType.
   */
  public Object getVal(int column, int sqlType, int scale) throws SQLException
  {
    return thinGetData(column, sqlType);
  }

  public Object getColAttribute(short descType, int column)
    throws SQLException
  {
    return thinColAttributes(descType, column);
  }

  public void close() throws SQLException
  {
    // Closing is passed to the owning statement's freeStmt with option 0 rather than handled here.
    stmt.freeStmt((short)0);
  }

  public int getColumnCount() throws SQLException
  {
    // Asks the server for the count on every call and also stores it in the statement's
    // numResultColumns field.
    return (stmt.numResultColumns = stmt.thinNumResultCols());
  }

  // Append a warning to the end of the SQLWarning chain.
  public synchronized void appendWarning(SQLWarning warning)
  {
    // Walks to the tail so that earlier warnings keep their order: with A->B, appending C gives
    // A->B->C. The method is synchronized so two concurrent appends cannot attach to the same
    // tail.
    if (this.warning != null)
    {
      SQLWarning e = this.warning;
      while (e.getNextWarning() != null)
      {
        e = e.getNextWarning();
      }
      e.setNextWarning(warning);
    }
    else
    {
      this.warning = warning;
    }
  }

  public SQLWarning getWarnings()
  {
    return warning;
  }

  public void clearWarnings()
  {
    warning = null;
  }

  public int getConnectionHdl()
  {
    return jhdbc;
  }

  public int getStatementHdl()
  {
    return jhstmt;
  }

  LiteThinRequest getRequestObject()
  {
    return lt_req;
  }

  LiteThinResult getResultObject()
  {
    return lt_res;
  }

  /**
   * Returns false only when the reply status is 100. Any other status that does not end in an
   * exception leaves the result true.
   */
  private boolean thinSqlFetch() throws SQLException
  {
    short	    op;
    boolean	    status = true;
    Vector	    argv = new Vector(1);

    op = 22;
    argv.addElement(new Integer(jhstmt));
    // The request lock is held through the reply read, so no other caller locking the same request
    // object can send between this send and its matching read.
    synchronized (lt_req)
    {
      try
      {
	if (!lt_req.prepareRequest(op, argv))
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinSqlFetch: Prepare Request Failed");
	lt_req.sendRequest();
      }
      catch (IOException ie)
      {
	POLJDBCErrMsg.throwSQLException(
	  3,
	  "thinSqlFetch: Request Communication Failed");
      }
      synchronized (lt_res)
      {
	try
	{
	  lt_res.readResult();
	  short sqlRC = lt_res.getStatus();
	  /* Read bound column values, if necessary */
	  if ((sqlRC == 0) ||
	      (sqlRC == 1))
	  {
	    // Bound columns are filled from this reply right after the status, in the order of the
	    // statement's bind list.
	    readBoundColumnValues(stmt.getBindColList());
	  }

	  if (sqlRC == -1)
	  {
	    conn.thinSQLError(conn.jhenv, jhdbc, jhstmt);
	  }
	  else if (sqlRC == 1)
	  {
	    appendWarning(conn.thinSQLWarning(conn.jhenv, jhdbc, jhstmt));
	  }
	  else if (sqlRC == 100)
	  {
	    status = false;
	  }
	  else if (sqlRC == 2)
	  {
	    throw new SQLException("thinSqlFetch: Still Executing");
	  }
	  else if (sqlRC == -2)
	  {
	    POLJDBCErrMsg.throwSQLException(
	      3,
	      "thinSqlFetch: Invalid Handle");
	    conn.thinSQLError(conn.jhenv, jhdbc, jhstmt);
	  }
	}
	catch (IOException ie)
	{
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinSqlFetch: Result Communication Failed");
	}
      }
    }
    return status;
  }

  /**
   * Same flow as thinSqlFetch, with two extra arguments: the orientation narrowed to a short, so
   * 70000 would be sent as 4464, and the row offset.
   */
  private boolean thinSqlExtendedFetch(int fOrientation, int offSet)
    throws SQLException
  {
    short	    op;
    boolean	    status = true;
    Vector	    argv = new Vector(3);

    op = 21;
    argv.addElement(new Integer(jhstmt));
    argv.addElement(new Short((short)fOrientation));
    argv.addElement(new Integer(offSet));
    synchronized (lt_req)
    {
      try
      {
	if (!lt_req.prepareRequest(op, argv))
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinSqlExtendedFetch: Prepare Request Failed");
	lt_req.sendRequest();
      }
      catch (IOException ie)
      {
	POLJDBCErrMsg.throwSQLException(
	  3,
	  "thinSqlExtendedFetch: Request Communication Failed");
      }
      synchronized (lt_res)
      {
	try
	{
	  lt_res.readResult();
	  short sqlRC = lt_res.getStatus();
	  /* Read bound column values, if necessary */
	  if ((sqlRC == 0) ||
	      (sqlRC == 1))
	  {
	    readBoundColumnValues(stmt.getBindColList());
	  }
	  if (sqlRC == -1)
	  {
	    conn.thinSQLError(conn.jhenv, jhdbc, jhstmt);
	  }
	  else if (sqlRC == 1)
	  {
	    appendWarning(conn.thinSQLWarning(conn.jhenv, jhdbc, jhstmt));
	  }
	  else if (sqlRC == 100)
	  {
	    status = false;
	  }
	  else if (sqlRC == 2)
	  {
	    throw new SQLException("thinSqlExtendedFetch: Still Executing");
	  }
	  else if (sqlRC == -2)
	  {
	    POLJDBCErrMsg.throwSQLException(
	      3,
	      "thinSqlExtendedFetch: Invalid Handle");
	    conn.thinSQLError(conn.jhenv, jhdbc, jhstmt);
	  }
	}
	catch (IOException ie)
	{
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinExtendedSqlFetch: Result Communication Failed");
	}
      }
    }
    return status;
  }

  private void readBoundColumnValues(Vector bci)
    throws SQLException
  {
    // A null list means nothing is bound, so nothing is read from the reply.
    if (bci != null)
    {
      int	  bciSize = bci.size();
      Binder bci_elem = null;

      for (int i = 0; i < bciSize; i++)
      {
	// Each Binder reads its own value from lt_res in turn, so the list order must match the order
	// of values in the reply.
	bci_elem = (Binder)bci.elementAt(i);
	try
	{
	  bci_elem.readDataIntoBinder(lt_res, (short)1);
	}
	catch (IOException e)
	{
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "readBoundColumnValue: Unable to read output parameter value");
	}
      }
    }
  }

  /**
   * The descriptor type picks both the buffer length sent and how the reply is decoded:
   * length-prefixed text, an int, or an int where nonzero means true. The result stays null unless
   * the status is 0 or 1.
   */
  private Object thinColAttributes(short fDescType, int column)
    throws SQLException
  {
    Object      schemaColAttr = null;
    int         colBufLen = 0;
    int		valueType = 0;
    short	op;
    Vector	argv = new Vector(4);

    op = 8;
    argv.addElement(new Integer(jhstmt));
    argv.addElement(new Short((short)column));
    argv.addElement(new Short(fDescType));

    switch (fDescType)
    {
      /* string attributes */
      case 1  :
      case 14 :
      case 15 :
      case 16 :
      case 17 :
      case 18 :
	{ colBufLen = STR_COL_ATTR_LEN; valueType = STR_VAL;  break;}
      /* integer attributes */
      case 2  :
      case 4  :
      case 5  :
      case 6  :
      case 7  :
      case 13 :
	{ colBufLen = 0; valueType = INT_VAL; break;}
      /* boolean attributes */
      case 8  :
      case 9  :
      case 10 :
      case 11 :
      case 12 :
	{ colBufLen = 0; valueType = BOOL_VAL;break;}
      // Descriptor types not listed above are rejected before any request is sent.
      default                        :  
	POLJDBCErrMsg.throwSQLException(
	  3,
	  "thinColAttributes: Invalid Descriptor Type");
    }
    // Added after the switch so the arguments run statement, column, descriptor, buffer length.
    argv.addElement(new Short((short)colBufLen));

    synchronized (lt_req)
    {
      try
      {
	if (!lt_req.prepareRequest(op, argv))
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinColAttributes: Prepare Request Failed");
	lt_req.sendRequest();
      }
      catch (IOException ie)
      {
	POLJDBCErrMsg.throwSQLException(
	  3,
	  "thinColAttributes: Request Communication Failed");
      }
      synchronized (lt_res)
      {
	try
	{
	  lt_res.readResult();
	  short sqlRC = lt_res.getStatus();
	  if ((sqlRC == 0) ||
	      (sqlRC == 1))
	  {
	    switch (valueType)
	    {
	      case INT_VAL  : schemaColAttr = new Integer(lt_res.getInt());
			      break;
	      case STR_VAL  : {
				int numBytes = lt_res.getInt();
				schemaColAttr = lt_res.getString((short)numBytes);
				lt_res.getShort(); /* trailing short, discarded */
			      }
			      break;
	      case BOOL_VAL : schemaColAttr =
			      (lt_res.getInt() == 0 ? Boolean.FALSE : Boolean.TRUE);
			      break;
	      default	    : POLJDBCErrMsg.throwSQLException(
	  	                3,
		                "thinColAttributes: Invalid Catagory");
	    }
	  }
	  if (sqlRC == -1)
	  {
	    conn.thinSQLError(conn.jhenv, jhdbc, jhstmt);
	  }
	  else if (sqlRC == 1)
	  {
	    appendWarning(conn.thinSQLWarning(conn.jhenv, jhdbc, jhstmt));
	  }
	  else if (sqlRC == 2)
	  {
	    throw new SQLException("thinColAttributes: Still Executing");
	  }
	  else if (sqlRC == -2)
	  {
	    POLJDBCErrMsg.throwSQLException(
	      3,
	      "thinColAttributes: Invalid Handle");
	  }
	}
	catch (IOException ie)
	{
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinColAttributes: Result Communication Failed");
	}
      }
    }
    return schemaColAttr;
  }

  /**
   * The SQL type, given either as the standard code or as the second code listed with it in each
   * case, sets the largest length the server may return and how the bytes are decoded.
   */
  private Object thinGetData(int column, int sqlType)
    throws SQLException
  {
    short	    op;
    int		    bufLen = 0;
    int		    valueType = 0;
    Object	    val = null;
    byte[]	    xtra_data = null;
    Vector	    argv = new Vector(4);

    op = 29;
    argv.addElement(new Integer(jhstmt));
    argv.addElement(new Short((short)column));

    switch(sqlType)
    {
      case -7    : /* BIT */
      case 36866 : 
	bufLen = 1;
	valueType = BOOL_VAL;
	break;

      case -6    : /* TINYINT */
      case 36867 : 
	bufLen = 1;
	valueType = BYTE_VAL;
	break;

      case -5    : /* BIGINT */
      case 36870 : 
	bufLen = 0x801;
	valueType = LONG_VAL;
	break;

      case -4    : /* LONGVARBINARY */
      case -3    : /* VARBINARY */
      case -2    : /* BINARY */
      case 36874 : 
	bufLen = 0x801;
	valueType = BIN_VAL;
	break;

      case -1    : /* LONGVARCHAR */
      case 1     : /* CHAR */
      case 12    : /* VARCHAR */
      case 36865 : 
	bufLen = 0x801;
	valueType = STR_VAL;
	break;

      case 2     : /* NUMERIC */
      case 3     : /* DECIMAL */
      case 36873 : 
	bufLen = 0x801;
	valueType = BIGD_VAL;
	break;

      case 4     : /* INTEGER */
      case 36869 : 
	bufLen = 4;
	valueType = INT_VAL;
	break;

      case 5     : /* SMALLINT */
      case 36868 : 
	bufLen = 2;
	valueType = SHORT_VAL;
	break;

      case 6     : /* FLOAT */
      case 36871 : 
	bufLen = 4;
	valueType = FLT_VAL;
	break;

      case 7     : /* REAL */
      case 8     : /* DOUBLE */
      case 36872 :
	bufLen = 8;
	valueType = DBL_VAL;
	break;

      case 91    : /* DATE */
      case 36875 :
	bufLen = 6;
	valueType = DATE_VAL;
	break;

      case 92    : /* TIME */
      case 36876 :
	bufLen = 6;
	valueType = TIME_VAL;
	break;

      case 93    : /* TIMESTAMP */
      case 36877 : 
	bufLen = 16;
	valueType = TIMESTAMP_VAL;
	break;

      case 2004  : /* BLOB */
      case 36878 : 
	bufLen = 4;
	valueType = BLOB_VAL;
	break;

      case 2005  : /* CLOB */
      case 36879 : 
	bufLen = 4;
	valueType = CLOB_VAL;
	break;
      default                    :
	POLJDBCErrMsg.throwSQLException(3);
    }
    // Arguments run statement, column, C type, buffer length. The buffer length has to stay at
    // index 3, because the binary continuation request overwrites that slot.
    short odbcCType = (short)POLJDBCSqlmacros.jSQLType2ODBCCType(sqlType);
    argv.addElement(new Short(odbcCType));
    argv.addElement(new Integer(bufLen));

    synchronized (lt_req)
    {
      try
      {
	if (!lt_req.prepareRequest(op, argv))
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinGetData: Prepare Request Failed");
	lt_req.sendRequest();
      }
      catch (IOException ie)
      {
	POLJDBCErrMsg.throwSQLException(
	  3,
	  "thinGetData: Request Communication Failed");
      }
      synchronized (lt_res)
      {
	try
	{
	  lt_res.readResult();
	  short sqlRC = lt_res.getStatus();
	  if ((sqlRC == 0) ||
	      (sqlRC == 1))
	  {
	    // An indicator of -1 means SQL NULL. Otherwise it is taken as the full data length, which
	    // for binary data can exceed what this reply returned.
	    int indicator = lt_res.getInt();
	    if (indicator == -1)
	    {
	      throw new POLJDBCNullException("Null Data");
	    }
	    else
	    {
	      // rc is the number of bytes actually returned and must lie between 0 and bufLen. For
	      // example, an INTEGER reply with rc 8 against bufLen 4 is rejected.
	      int rc = lt_res.getInt();
	      if (rc < 0 || rc > bufLen)
		POLJDBCErrMsg.throwSQLException(
		  3,
		  "thinGetData: Invalid Data Length");
	      // Sized from rc for every type, but only the binary case fills it.
	      byte data[] = new byte[rc];
	      switch (valueType)
	      {
		case INT_VAL      :  val = new Integer(lt_res.getInt());
				     break;
		case STR_VAL      :  val = lt_res.getString((short)rc);
				     break;
		case BOOL_VAL     :  val =
				     (lt_res.getByte() == 0 ? Boolean.FALSE : Boolean.TRUE);
				     break;
		case BYTE_VAL     :  val = new Byte(lt_res.getByte());
				     break;
		case FLT_VAL      :  val = new Float(lt_res.getFloat());
				     break;
		case DBL_VAL      :  val = new Double(lt_res.getDouble());
				     break;
		case SHORT_VAL    :  val = new Short(lt_res.getShort());
				     break;
		case LONG_VAL     :  {
				       // Text with an exponent is rejected rather than parsed, because
				       // Long.parseLong cannot read it. So "12345" gives 12345L, while "1.2E4" is
				       // reported with code 5.
				       String temp = lt_res.getString((short)rc);
				       try
				       {
					 /* Number may not be in scientific notation */
					 if(temp.indexOf('E') >= 0 ||
					    temp.indexOf('e') >= 0)
					 {
					   POLJDBCErrMsg.throwSQLException(
					     5, temp);
                                           break;
					 }
					 val = new Long(Long.parseLong(temp));
				       }
				       catch (NumberFormatException ne)
				       {
                                         POLJDBCErrMsg.throwSQLException(
				           5, ne.getMessage());
					 return null;
				       }
				     }
				     break;
		case BIGD_VAL     :  {
				       BigDecimal bigd_val = null;
				       String temp = lt_res.getString((short)rc);
				       try
				       {
					 // Plain decimal text keeps its exact digits. Exponent text goes through a
					 // double, so "1.5E3" yields 1500 but may lose digits beyond double precision.
					 if(temp.indexOf('E') < 0 &&
					    temp.indexOf('e') < 0)
					 {
					   bigd_val = new BigDecimal(temp);
					 }
					 else
					 {
					   bigd_val = new BigDecimal(Double.
					     valueOf(temp).doubleValue());
					 }
					 val = bigd_val;
				       }
				       catch (NumberFormatException ne)
				       {
					 POLJDBCErrMsg.throwSQLException(
				          5, ne.getMessage());
					 return null;
				       }
				     }
				     break;
		case BIN_VAL      :  lt_res.getBytes(data);
				     /* Data longer than the buffer: fetch the remainder */
				     if (indicator > rc)
				     {
				       // If indicator is 5000 and rc is 2049, xtraLen is 2951. The same op is sent
				       // again with 2951 in slot 3, and the second reply's bytes, at most 2951,
				       // are appended after the first 2049. Only one continuation request is made,
				       // and both locks are still held during it.
				       int xtraLen = indicator - rc;
				       try
				       {
					 argv.setElementAt(
					   new Integer(xtraLen),3);
					 if (!lt_req.prepareRequest(op, argv))
					   POLJDBCErrMsg.throwSQLException(
					     3,
					     "thinGetData: Prepare Request Failed");
					 lt_req.sendRequest();
				       }
				       catch (IOException ie)
				       {
					 POLJDBCErrMsg.throwSQLException(
					   3,
					   "thinGetData: Request Communication Failed");
				       }
				       try
				       {
					 lt_res.readResult();
					 // sqlRC now holds the continuation's status, so the status checks below act
					 // on the second reply.
					 sqlRC = lt_res.getStatus();
					 if ((sqlRC == 0) ||
					     (sqlRC == 1))
					 {
					   indicator = lt_res.getInt();
					   if (indicator == -1)
					   {
					     throw new POLJDBCNullException("Null Data");
					   }
					   int rc1 = lt_res.getInt();
					   if (rc1 < 0 || rc1 > xtraLen)
					     POLJDBCErrMsg.throwSQLException(
					       3,
					       "thinGetData: Invalid Data Length");
					   xtra_data = new byte[rc1];
					   lt_res.getBytes(xtra_data);
					 }
				       }
				       catch (IOException ie)
				       {
					 POLJDBCErrMsg.throwSQLException(
					   3,
					   "thinGetData: Result Communication Failed");
				       }
				     }
				     if (xtra_data != null)
				     {
				       byte[] xtra_data_with_raw = new byte[xtra_data.length+data.length];
				       System.arraycopy(data, 0, xtra_data_with_raw, 0, data.length);
				       System.arraycopy(xtra_data, 0, xtra_data_with_raw,
						        data.length, xtra_data.length);
				       val = xtra_data_with_raw;
				     }
				     else
				     {
				       val = data;
				     }
				     break;
		case DATE_VAL     :  val = lt_res.getDate();
		  		     break;
		case TIME_VAL     :  val = lt_res.getTime();
		  		     break;
		case TIMESTAMP_VAL :  val = lt_res.getTimeStamp();
		  		     break;
		case BLOB_VAL     :
		// LOB columns return only an int locator, which is wrapped together with the connection in
		// LiteThinJDBCLob.
		case CLOB_VAL     :  int loc = lt_res.getInt();
				     val = new LiteThinJDBCLob(conn, loc);
				     break;
		default           :  POLJDBCErrMsg.throwSQLException(3);
	      }
	    }
	  }
	  if (sqlRC == -1)
	  {
	    conn.thinSQLError(conn.jhenv, jhdbc, jhstmt);
	  }
	  else if (sqlRC == 1)
	  {
	    appendWarning(conn.thinSQLWarning(conn.jhenv, jhdbc, jhstmt));
	  }
	  else if (sqlRC == 100)
	  {
	    // Unlike fetch, which returns false, status 100 here raises POLJDBCNullException.
	    throw new POLJDBCNullException("No data found");
	  }
	  else if (sqlRC == 2)
	  {
	    throw new SQLException("thinGetData: Still Executing");
	  }
	  else if (sqlRC == -2)
	  {
	    POLJDBCErrMsg.throwSQLException(
	      3,
	      "thinGetData: Invalid Handle");
	  }
	}
	catch (IOException ie)
	{
	  POLJDBCErrMsg.throwSQLException(
	    3,
	    "thinGetData: Result Communication Failed");
	}
      }
    }
    return val;
  }

  /**
   * Only drops references and zeroes the handles. Nothing is sent to the server, so the statement
   * is not freed here.
   */
  protected void finalize() throws SQLException
  {
    lt_req = null;
    lt_res = null;
    stmt = null;
    conn = null;
    warning = null;

    jhdbc = 0;
    jhstmt = 0;
  }
}
