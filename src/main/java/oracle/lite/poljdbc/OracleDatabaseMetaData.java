package oracle.lite.poljdbc;

/** 
 * Database metadata for an OracleConnection.
 */
class OracleDatabaseMetaData extends POLJDBCDatabaseMetaData
{
  /**
   * Built once by each POLJDBCConnection constructor, passing that connection itself.
   */
  OracleDatabaseMetaData(OracleConnection conn)
  {
    super(conn);
  }
}
