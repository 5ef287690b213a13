package oracle.lite.poljdbc;

import java.sql.SQLException;

/**
 * A prepared statement whose parameters may also be OUT or IN OUT. A parameter that is also set
 * as input keeps the input's type for its output.
 */
public interface LiteJDBCCallableStmt extends LiteJDBCPrepStmt
{
  /**
   * The SQL type is a java.sql.Types value.
   */
  void registerOutParam(int parmParamNumber, int parmSqlType, int scale) throws SQLException;

  /**
   * The value the last execute returned for an OUT or IN OUT parameter, as a String, Boolean,
   * Number, byte[], Date, Time or Timestamp; POLJDBCNullException when it is NULL.
   */
  Object getOutVal(int parmParamNumber) throws SQLException;
}
