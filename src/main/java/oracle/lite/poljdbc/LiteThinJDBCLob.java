/*
 * Wraps a server-side lob, identified by an integer locator, and sizes, reads and writes it
 * through request/response exchanges on the connection's request and result objects. Each
 * operation packs the connection handle, the locator and any arguments into a Vector, calls
 * prepareRequest with an operation code, sends it, then reads the result. A status of -1 goes to
 * the connection's thinSQLError. An IOException on either leg resets both the request and result
 * objects and then throws SQLException. Both constructors require a non-zero connection handle,
 * non-null request and result objects and a non-zero locator; the one-argument constructor gets
 * its locator by creating a new empty lob on the server.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

class LiteThinJDBCLob implements LiteJDBCLob
{
   /**
    * Connection handle copied at construction; it is the first argument of every request this
    * class sends.
    */
   private int                  jhdbc;
   /**
    * Locator of the lob; all size, read and write requests send it, and setLocator replaces it.
    */
   private int                 jhlob;
   private LiteThinJDBCConnection conn;
   /**
    * Request and result objects come from the connection and are shared with it, so they are reset
    * on failures.
    */
   private LiteThinRequest      lt_req;
   private LiteThinResult       lt_res;
   
   /**
    * Constructors
    */
   ////////////////////////////////////////////////////////////////////////////

   LiteThinJDBCLob(LiteThinJDBCConnection conn)
      throws SQLException
   {
      if(conn == null)
         POLJDBCErrMsg.throwSQLException(3,
                                         "LiteThinJDBCLob: Invalid Connection");
      this.conn     = conn;
      jhdbc         = conn.getConnectionHdl();
      lt_req        = conn.getRequestObject();
      lt_res        = conn.getResultObject();
      // thinCreateBlob uses jhdbc, lt_req and lt_res, so it must run after they are assigned
      // above.
      jhlob         = thinCreateBlob();
   
      // A locator of 0 is rejected; it is also what thinCreateBlob returns when it reads no
      // integer.
      if((jhdbc == 0) || (lt_req == null) || (lt_res == null)  ||
                  (jhlob == 0))
         POLJDBCErrMsg.throwSQLException(3,
                                         "LiteThinJDBCLob: One or More Invalid Handle(s)");
   }

   /**
    * Wraps an existing locator and sends no request to the server.
    */
   LiteThinJDBCLob(LiteThinJDBCConnection conn, int jhlob)
      throws SQLException
   {
      if(conn == null)
         POLJDBCErrMsg.throwSQLException(3,
                                            "LiteThinJDBCLob: Invalid Connection");
      this.conn     = conn;
      jhdbc         = conn.getConnectionHdl();
      lt_req        = conn.getRequestObject();
      lt_res        = conn.getResultObject();
      this.jhlob    = jhlob;

      if((jhdbc == 0) || (lt_req == null) || (lt_res == null) || (this.jhlob == 0))
         POLJDBCErrMsg.throwSQLException(3,
                                         "LiteThinJDBCLob: One or More Invalid Handle(s)");
   }

   /**
    * Get the length of the lob
    * @return  lob length
    */
   ////////////////////////////////////////////////////////////////////////////

   public int getLobSize() throws SQLException
   {
      int               rc     = 0;
      short           status;
      Vector          in_args = null;

      in_args = new Vector(2);

      in_args.addElement(new Integer(jhdbc));
      in_args.addElement(new Integer(jhlob));

      try
      {
         // Operation code 60 asks for the lob size; the reply's first int is the size.
         if(!lt_req.prepareRequest((short) 60,in_args))
         {
            POLJDBCErrMsg.throwSQLException(3,"getLobSize: Prepare Request Failed");
         }

         lt_req.sendRequest();
      }

      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,
                                         "getLobSize: Request Communication Failed");
      }

      try
      {
         lt_res.readResult();
         status = lt_res.getStatus();

         // Any status other than -1 counts as success and an int is read.
         if(status != -1)
         {
            rc = lt_res.getInt();
         }
         else
         {
            // If thinSQLError returns instead of throwing, rc stays 0 and the method returns 0.
            conn.thinSQLError(LiteThinJDBCConnection.jhenv,
                                 jhdbc, 0);
         }
      }

      catch (java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,
                                         "getLobSize: Result Communication Failed");
      }
      in_args.removeAllElements();

      return rc;
   }

   /**
    * Get the value corresponding to the lob specified
    * @param pos it's actually of type long, but we are doing an explicit int cast
    * @return status, for the number of bytes of data written into the user allocated
    * buffer
    */
   ////////////////////////////////////////////////////////////////////////////

   public int getLobVal(long pos, int len, byte[] buf) throws SQLException
   {
      int                   i   = 0;
      int                  rc   = 0;
      int                res_n  = 0;
      int                res_m  = 0;
      short              status;

      Vector            in_args = null;

      in_args = new Vector(4);
      
      // The position must fit in an int because it is sent as an Integer after the cast below.
      if ((pos < 0) || (pos > Integer.MAX_VALUE))
         POLJDBCErrMsg.throwSQLException(3,"getLobVal: Invalid Lob Position");

      // len is sent as a short, so it must lie between 0 and Short.MAX_VALUE.
      if ((len< 0) || (len> Short.MAX_VALUE))
         POLJDBCErrMsg.throwSQLException(3,"getLobVal: Invalid Lob Length");

      if (buf == null)
         POLJDBCErrMsg.throwSQLException(3,"getLobVal: Invalid Lob Buffer");

      in_args.addElement(new Integer(jhdbc));
      in_args.addElement(new Integer(jhlob));
      in_args.addElement(new Integer((int) pos));
      in_args.addElement(new Short((short)len));

      try
      {
         // Operation code 62 reads up to len bytes from pos.
         if(!lt_req.prepareRequest((short) 62,in_args))
            POLJDBCErrMsg.throwSQLException(3,"getLobVal: Prepare Request Failed");

         lt_req.sendRequest();
      }

      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,
                                         "getLobVal: Request Communication Failed");
      }

      try {
         lt_res.readResult();
         status = lt_res.getStatus();

         if(status != -1)
         {
            // The reply holds two ints and then res_m data bytes; res_n becomes the return value,
            // and res_m counts the bytes to copy.
            res_n = lt_res.getInt();
            res_m = lt_res.getInt();

            // A reply longer than buf throws, so buf is never overrun. For example, res_m 500 with
            // a 256-byte buf throws with both lengths in the message; setting res_m to buf.length
            // only changes that message.
            if(res_m > buf.length)
            {
               int replyLen = res_m;
               res_m = buf.length;
               String msg =
               new StringBuffer().append("getLobVal: Lob of Len: ").
               append(replyLen).append("Truncated to length: "). 
               append(res_m).toString();
               POLJDBCErrMsg.throwSQLException(3,msg);
            }

            int remain = res_m;

            // Bytes are copied one at a time into buf from index 0, whatever pos was.
            for(i = 0, remain = res_m; remain> 0; i++ ,remain --)
               buf[i] = lt_res.getByte();

            rc = res_n;
         }
         else
         {
            // On status -1, rc stays 0 unless thinSQLError throws.
            conn.thinSQLError(LiteThinJDBCConnection.jhenv,jhdbc, 0);
         }
      }

      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,
                                         "getLobVal: Result Communication Failed");
      }

      return rc;
   }

   /**
    * Get the locator associated with this lob.
    * @return the locator int associated with the lob
    */
   ////////////////////////////////////////////////////////////////////////////

   public int getLocator()
      throws SQLException
   {
      return jhlob;
   }

   /**
    * Set the lob for this resultset column
    * @param buf byte array containing the lob
    * @param len length of the lob , as an int
    * @return the no of bytes that were set into the database column
    */
   ////////////////////////////////////////////////////////////////////////////

   public int setLobVal(long pos, int len, byte[] buf)
      throws SQLException
   {
      int                   rc   = 0;
      short               status;

      Vector             in_args = null;

      if ((pos < 0) || (pos > Integer.MAX_VALUE))
         POLJDBCErrMsg.throwSQLException(3,"setLobVal: Invalid Lob Set Position");

      if ((len< 0) || (len> Integer.MAX_VALUE))
         POLJDBCErrMsg.throwSQLException(3,"setLobVal: Invalid Lob Size");

      if (buf == null)
         POLJDBCErrMsg.throwSQLException(3,"setLobVal: Invalid Lob Set Buffer");

      // The length is capped to the buffer. For example, len 100 with a 64-byte buf sends 64.
      len = ((len > buf.length) ? buf.length : len);

      in_args = new Vector(6);

      in_args.addElement(new Integer(jhdbc));
      in_args.addElement(new Integer(jhlob));
      in_args.addElement(new Integer((int) pos));
      // The length is sent twice, as a short and as an int, followed by the buffer itself.
      in_args.addElement(new Short((short)len));
      in_args.addElement(new Integer(len));
      in_args.addElement(buf);

      try {
         // Operation code 61 writes the buffer at pos; the reply's int is the returned count.
         if(!lt_req.prepareRequest((short) 61,in_args))
            POLJDBCErrMsg.throwSQLException(3,"setLobVal: Prepare Request Failed");

         lt_req.sendRequest();
      }

      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,"setLobVal: Request Communication Failed");
      }

      try {
         lt_res.readResult();
         status = lt_res.getStatus();

         if(status != -1)
            rc = lt_res.getInt();
         else
            conn.thinSQLError(LiteThinJDBCConnection.jhenv, jhdbc, 0);
      }

      catch (java.io.IOException ioe) {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,"setLobVal: Result Communication Failed");
      }

      return rc;
   }

   /**
    * Set the locator for a server side lob.
    */
   ////////////////////////////////////////////////////////////////////////////

   public void setLocator(int loc) throws SQLException
   {
      // Only positive locators are accepted; 0 or a negative value throws and leaves jhlob
      // unchanged. No request is sent to the server.
      if(loc > 0) 
      {
        jhlob = loc;
      }
      else
      {
         POLJDBCErrMsg.throwSQLException(3,"setLocator: Attempt To Set Invalid Locator");
      }
   }

   /**
    * Get the locator for a newly created, empty lob from the server
    * @return locator
    */
   ////////////////////////////////////////////////////////////////////////////

   private int thinCreateBlob()
      throws SQLException
   {
      int                 rc    = 0;
      short              status;
      Vector            in_args = null;

      // Creating a lob needs only the connection handle.
      in_args = new Vector(1);
      in_args.addElement(new Integer(jhdbc));

      try
      {
         // Operation code 63 asks the server for a new empty lob; the reply's int is its locator.
         if(!lt_req.prepareRequest((short) 63,in_args))
            POLJDBCErrMsg.throwSQLException(3,"thinCreateBlob: Prepare Request Failed");

         lt_req.sendRequest();
      }
      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,"thinCreateBlob: Request Communication Failed");
      }

      try
      {
         lt_res.readResult();
         status = lt_res.getStatus();

         // If status is -1 and thinSQLError returns, rc stays 0, which the constructor then
         // rejects as an invalid handle.
         if(status != -1)
            rc = lt_res.getInt();
         else
            conn.thinSQLError(LiteThinJDBCConnection.jhenv,jhdbc, 0);
      }

      catch(java.io.IOException ioe)
      {
         lt_req.reset();
         lt_res.reset();
         POLJDBCErrMsg.throwSQLException(3,"thinCreateBlob: Result Communication Failed");
      }

      in_args.removeAllElements();

      return rc;
   }
}
