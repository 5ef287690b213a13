/*
 * Wraps the shared result-set class so callers get typed BLOB and CLOB objects by casting what the
 * generic Blob and Clob getters return.
 */
package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * OracleResultSet extends POLJDBCResultSet to provide its implementation
 */
public class OracleResultSet extends POLJDBCResultSet
{
    OracleResultSet(OracleStatement stmt) throws SQLException
    {
      super(stmt);
    }

    public BLOB getBLOB(int columnIndex) throws SQLException
    {
      return (BLOB) getBlob(columnIndex);
    }

    public CLOB getCLOB(int columnIndex) throws SQLException
    {
      return (CLOB) getClob(columnIndex);
    }
}
