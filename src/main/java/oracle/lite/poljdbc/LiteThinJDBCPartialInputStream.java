/*
 * Streams one column of the result set's current row from the server in pieces, as ASCII, Unicode
 * or binary bytes. The constructor sends request 29 as a length query to fill available, and
 * throws POLJDBCNullException for a NULL column. Each read sends request 29 again for up to the
 * asked length, converts the reply to the stream's kind and subtracts the returned count from
 * available. Handles and the request and result objects come from the result set and are shared
 * with it. Warnings are appended to the result set, and errors are raised through the connection.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

class LiteThinJDBCPartialInputStream extends InputStream
{
   private int                  jhdbc;
   private int                 jhstmt;

   private int           columnIndex;
   private short                 kind;
   /**
    * Remaining byte count; it is doubled for Unicode because each character is returned as two
    * bytes.
    */
   private int            available;

   private LiteThinJDBCResultSet resultset;
   private LiteThinRequest         lt_req;
   private LiteThinResult          lt_res;

   /**
    * The stream kind picks the request's column type, the requested length and how read converts
    * the reply.
    */
   static final short ASCIISTREAM   = 0;
   static final short UNICODESTREAM = 1;
   static final short BINARYSTREAM  = 2;

   LiteThinJDBCPartialInputStream(LiteThinJDBCResultSet resultset, int columnIndex,short kind)
      throws SQLException
   {
      this.resultset   = resultset;
      jhdbc            = this.resultset.getConnectionHdl();
      jhstmt           = this.resultset.getStatementHdl();
      lt_req           = this.resultset.getRequestObject();
      lt_res           = this.resultset.getResultObject();
      this.columnIndex = columnIndex;
      this.kind        = kind;

      // Kinds other than BINARYSTREAM ask for the length as text.
      available   = thinGetStreamLength(kind == BINARYSTREAM);

      if(available == -1 )
         throw new POLJDBCNullException();

      // For example, a reported length of 10 on a Unicode stream gives available 20.
      if (kind == UNICODESTREAM)
         available *= 2;
   }

   /**
    * This is the total length computed at construction, less what has been read since.
    */
   public int available() throws java.io.IOException
   {
      return available;
   }

   /**
    * reads a single byte from the stream
    */
   /////////////////////////////////////////////////////////////////////////////
   public int read() throws java.io.IOException
   {
      int status = 0;
      byte[] buf = null;

      // Unicode reads two bytes and joins them high byte first; bytes 0x00 and 0x41 give 0x0041,
      // which is 65.
      if(kind == UNICODESTREAM)
      {
         buf = new byte[2];
         status = read(buf,0,2);

         if(status < 0)
            return status;

         status = (  ( ( buf[0] <<  8) & 0xff00 )
                   | (       buf[1]   &   0xff  ) );
      }
      else
      {
         buf = new byte[1];
         status = read(buf,0,1);

         if(status < 0)
           return status;

         // Masking maps byte 0xFF to 255 rather than -1, so -1 still means end of stream.
         status = buf[0] & 0xff;
      }
      return status;
   }

   /**
    * Reads the next <code>len</code> bytes of partial data from the input stream into
    * the array of bytes <code>buf</code>, starting at the <code>offset</code>th byte.
    */
   /////////////////////////////////////////////////////////////////////////////
   public int read(byte[] buf, int offset, int len) throws java.io.IOException
   {
      byte[] partial  = null;
      String tmpstr   = null;

      int retval = 0;
      int plen   = 0;

      char carray[] = null;

      if ( (buf == null) || (offset < 0) || (len < 0) )
         POLJDBCErrMsg.throwIOException(3,
                                        "read: Invalid Argument");

      // len sets the size of the request; thinGetPartialData returns null at end of data or for a
      // NULL column.
      partial = thinGetPartialData(columnIndex, len, kind);

      // No more data: the end of the stream.
      if (partial == null)
         return -1;

      plen = partial.length;
      int i;

      switch(kind)
      {
         case ASCIISTREAM:
            // ASCII data is requested with one byte beyond len, and the last reply byte is not
            // copied. For example, len 10 requests 11 bytes, and an 11-byte reply copies 10.
            System.arraycopy(partial,0, buf, offset, plen - 1);
            retval = plen - 1;
         break;

         case BINARYSTREAM:
            System.arraycopy(partial, 0, buf, offset, plen);
            retval = plen;
         break;

         case UNICODESTREAM:
            String dbCharEnc = resultset.conn.getDBCharEncoding();
            // Decodes the reply with the database character encoding, then writes each character
            // except the last as a high byte then a low byte. For example, 'A' becomes 0x00 0x41,
            // and 5 decoded characters give 8 bytes.
            tmpstr = new String(partial, dbCharEnc);
            carray = tmpstr.toCharArray();

            for(i = 0; i < carray.length - 1; i ++)
            {
               byte b1 = (byte) ((carray[i] & 0xff00) >> 8);
               byte b2 = (byte) (carray[i] & 0xff  );
 
               buf[offset + 2*i  ] = b1;
               buf[offset + 2*i+1] = b2;
            }

            retval = 2 * (carray.length - 1);
         break;

         default:
            POLJDBCErrMsg.throwIOException(3,
                                 "Invalid Stream Kind");
      }

      // available drops by the bytes actually returned.
      available -= retval;
      return retval;
   }

   /**
    * Get a byte array, depending on the data type specified.
    * @param coln column index
    * @param len length of the array
    * @param ptype partial type. This can be a text or blob based partial fetch. 
    * @return partial data as a byte array
    */
   /////////////////////////////////////////////////////////////////////////////
   private byte[] thinGetPartialData(int coln, int len, int ptype)
      throws IOException
   {
      Vector            in_args = null;
      byte               ret[]  = null;

      int   ctype                      = 0;
      int   rc                         = 0;
      int  expectedLen                 = 0;

      short                        status;

      ret                        = null;

      if ((coln< 0) || (len< 0))
         POLJDBCErrMsg.throwIOException(3,
                                        "thinGetPartialData: Invalid col index/length");

      // Maps the kind to a column type and a requested length: ASCII uses type 1 and len+1,
      // Unicode uses type 1 and len/2+1, and binary uses type -2 and len. For example, len 9 on
      // Unicode requests 5.
      switch(ptype)
      {
         case ASCIISTREAM:
            ctype        = 1;
            expectedLen  = len+1;
         break;

         case UNICODESTREAM:
            ctype        = 1;
            expectedLen  = (len / 2) + 1;
         break;

         case BINARYSTREAM:
            ctype        = -2;
            expectedLen  = len;
         break;

         default:
            POLJDBCErrMsg.throwIOException(3,
                                           "thinGetPartialData: Invalid Stream Kind");
      }

      in_args = new Vector(4);

      // Arguments are the statement handle, the column index and type as shorts, and the requested
      // length.
      in_args.addElement(new Integer(jhstmt));
      in_args.addElement(new Short((short)coln));
      in_args.addElement(new Short((short)ctype));
      in_args.addElement(new Integer(expectedLen));

      try {
         // Request 29 is the same one thinGetStreamLength sends; here the length argument asks for
         // data.
         if(!lt_req.prepareRequest((short) 29, in_args))
            POLJDBCErrMsg.throwIOException(3,
                    "thinGetPartialData: Prepare Request Failed");

         lt_req.sendRequest();
      }

      catch(java.io.IOException ioe) {
         lt_req.reset();
         lt_res.reset();
         // The original IOException is rethrown after both objects are reset.
         throw ioe;
      }

      try {
         lt_res.readResult();
         status = lt_res.getStatus();

         // A reply of status 0 or 1 holds a marker of -1 for NULL, then the data length and the
         // bytes. Other replies hold no data.
         rc     = (status == 0 || status == 1) ? lt_res.getInt() : -1;

         // -1 marks a NULL column
         if (rc != -1)
         {
            int dataLen = lt_res.getInt();

            // A data length above the requested length is rejected, so the reply never exceeds
            // what was asked.
            if ((dataLen < 0) || (dataLen > expectedLen))
               POLJDBCErrMsg.throwIOException(3,
                       "thinGetPartialData: Invalid Data Length");

            ret = new byte[dataLen];
            lt_res.getBytes(ret);
         }
      }

      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         throw ioe;
      }

      // ret is null for a NULL marker and for any status other than 0 or 1, and read reports both
      // as end of stream. Status 1 appends a warning, and -1, -2 and 2 throw.
      switch(status)
      {
         case 0:
         break;

         case 1:
         {
            SQLWarning w = resultset.conn.thinSQLWarning
                                  (LiteThinJDBCConnection.jhenv, jhdbc, jhstmt);
            resultset.appendWarning(w);
         }
         break;

         case -1:
            try
            {
               resultset.conn.thinSQLError(LiteThinJDBCConnection.jhenv,jhdbc, jhstmt);
            }
            catch(SQLException sqe)
            {
               // read may throw only IOException, so the SQL error's message is carried in an
               // IOException.
               String msg = sqe.getMessage();
               throw new IOException(msg);
            }
         break;

         case -2:
            POLJDBCErrMsg.throwIOException(3,
                    "thinGetStreamLength: Invalid Handle");

         case 2:
            POLJDBCErrMsg.throwIOException(3,
                    "thinGetStreamLength: Still Executing");

         // Status 100 means the column has no more data, which reaches read as null.
         case 100:
            return null;
      }

      return ret;
   }

   /**
    * get the length of the stream to be streamed back from the server
    */
   /////////////////////////////////////////////////////////////////////////////
   private int thinGetStreamLength(boolean binary)
      throws SQLException
   {
      Vector                     in_args   = null;
   
      int                     flen         = 0;
      short                    status;
   
      in_args = new Vector(4);
      in_args.addElement(new Integer(jhstmt));
      in_args.addElement(new Short((short)columnIndex));

      // Binary sends column type -2 with length 0, and text sends type 1 with length 1.
      if(binary)
      {
         in_args.addElement(new Short((short) -2));
         in_args.addElement(new Integer( 0 ));
      }
      else
      {
         in_args.addElement(new Short((short) 1));
         in_args.addElement(new Integer( 1 ));
      }

      try
      {
         if(!lt_req.prepareRequest((short) 29,in_args))
            POLJDBCErrMsg.throwSQLException(3,
            "thinGetStreamLength: Prepare Request Failed");
      
         lt_req.sendRequest();
      }
      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,
         "thinGetStreamLength: Request Communication Failed");
      }
      try {
         lt_res.readResult();
         status = lt_res.getStatus();
      
         int ret_len  = 0;

         // Only replies of status 0 or 1 hold a length.
         ret_len = (status == 0 || status == 1) ? lt_res.getInt() : 0;

         // Only replies of status 0 or 1 set flen; -1 passes through as the NULL marker that the
         // constructor checks.
         if (status == 0 || status == 1)
         {
            // -1 marks a NULL column
            if (ret_len == -1)
               flen = -1;
            else
               flen = ret_len;
         }
      
         switch(status)
         {
            case 0:
            break;
      
            case 1:
            {
               SQLWarning w =  resultset.conn.thinSQLWarning(LiteThinJDBCConnection.jhenv,jhdbc, jhstmt);
               resultset.appendWarning(w);
            }
            break;
      
            case -1:
                 // Raises the connection's SQL error for this statement.
                 resultset.conn.thinSQLError(LiteThinJDBCConnection.jhenv,jhdbc, jhstmt);
            break;
      
            case -2:
                 POLJDBCErrMsg.throwSQLException(3,
                 "thinGetStreamLength: Invalid Handle");
            break;
      
            case 2:
                 POLJDBCErrMsg.throwSQLException(3,
                 "thinGetStreamLength: Still Executing");
            break;
      
            // No more data gives length 0, so the stream is empty rather than NULL; any status not
            // listed also leaves flen at 0.
            case 100:
                 flen = 0; 
            break;
         }
      }
   
      catch(java.io.IOException ioe) {
      
         // IO failures become SQLException, the only checked exception the constructor declares.
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,
         "thinGetStreamLength: Result Communication Failed");
      }
      return flen;
   }
}
