/*
 * Builds the thin-driver JDBC objects: each create method constructs the matching LiteThin class
 * and downcasts the generic connection, statement or result-set argument to its thin type, so an
 * object of another implementation fails with a ClassCastException. createConnection also connects
 * before returning, and init and cleanup do nothing.
 */
package oracle.lite.poljdbc;

import java.io.InputStream;
import java.sql.SQLException;

class LiteThinJDBCFactory implements LiteJDBCFactory
{
   public void init()
      throws SQLException
   {
   }

   public void cleanup()
      throws SQLException
   {
   }

   public LiteJDBCConnection createConnection( String url )
      throws SQLException
   {
      LiteJDBCConnection conn = new LiteThinJDBCConnection(url);
      // The same url goes to both the constructor and connect; if connect throws, the connection
      // object is not returned.
      conn.connect(url);
      return conn;
   }

   public LiteJDBCStmt createStatement( LiteJDBCConnection conn )
      throws SQLException
   {
      return new LiteThinJDBCStatement((LiteThinJDBCConnection) conn);
   }

   public LiteJDBCPrepStmt createPreparedStatement( LiteJDBCConnection conn,
                                                    String sql )
      throws SQLException
   {
      return new LiteThinJDBCPreparedStatement((LiteThinJDBCConnection) conn,
                                               sql);
   }

   public LiteJDBCResultSet createResultSet( LiteJDBCStmt stmt )
      throws SQLException
   {
      return new LiteThinJDBCResultSet((LiteThinJDBCStatement) stmt);
   }

   public LiteJDBCCallableStmt createCallableStatement( LiteJDBCConnection conn, 
                                                        String cmd )
      throws SQLException
   {
      return new LiteThinJDBCCallableStatement((LiteThinJDBCConnection) conn,
                                               cmd);
   }

   public InputStream createPartialInputStream( LiteJDBCResultSet rs,
                                                int columnIndex,
                                                short kind )
      throws SQLException
   {
      return new LiteThinJDBCPartialInputStream( ( (LiteThinJDBCResultSet) rs),
                                                 columnIndex, kind );
   }

   /**
    * createClob and createBlob build the same LiteThinJDBCLob type, and that constructor asks the
    * server for a new empty lob each time.
    */
   public LiteJDBCLob createClob( LiteJDBCConnection conn )
      throws SQLException
   {
      return new LiteThinJDBCLob ( (LiteThinJDBCConnection) conn );
   }

   public LiteJDBCLob createBlob( LiteJDBCConnection conn )
      throws SQLException
   {
      return new LiteThinJDBCLob ( (LiteThinJDBCConnection) conn );
   }
}
