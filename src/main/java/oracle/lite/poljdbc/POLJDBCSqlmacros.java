package oracle.lite.poljdbc;

import java.sql.SQLException;
import java.sql.Types;

/**
 * ODBC 2 macros and the type maps from java.sql.Types, and from the driver's own Java type codes
 * 36865..36879 (String, Boolean, Byte, Short, Integer, Long, Float, Double, BigDecimal, byte[],
 * Date, Time, Timestamp, BLOB, CLOB), to ODBC SQL and C types. BLOB and CLOB are the SQL types
 * -401 and -402, and travel as their integer locator (C type 4).
 */
class POLJDBCSqlmacros
{
  static int SQL_LEN_DATA_AT_EXEC(int length)
  {
    return -100 - length;
  }

  static int jSQLType2ODBCSQLType(int type) throws SQLException
  {
    switch (type)
    {
      case Types.BIT:
      case 36866:
        return -7;
      case Types.TINYINT:
      case 36867:
        return -6;
      case Types.SMALLINT:
      case 36868:
        return 5;
      case Types.INTEGER:
      case 36869:
        return 4;
      case Types.BIGINT:
      case 36870:
        return -5;
      case Types.FLOAT:
        return 6;
      case Types.REAL:
      case 36871:
        return 7;
      case Types.DOUBLE:
      case 36872:
        return 8;
      case Types.NUMERIC:
        return 2;
      case Types.DECIMAL:
      case 36873:
        return 3;
      case Types.CHAR:
        return 1;
      case Types.VARCHAR:
      case 36865:
        return 12;
      case Types.LONGVARCHAR:
        return -1;
      case Types.BINARY:
        return -2;
      case Types.VARBINARY:
      case 36874:
        return -3;
      case Types.LONGVARBINARY:
        return -4;
      case Types.DATE:
      case 36875:
        return 9;
      case Types.TIME:
      case 36876:
        return 10;
      case Types.TIMESTAMP:
      case 36877:
        return 11;
      case Types.BLOB:
      case 36878:
        return -401;
      case Types.CLOB:
      case 36879:
        return -402;
      default:
        POLJDBCErrMsg.throwSQLException(3, "Unsupported SQL type " + type);
        return 0;
    }
  }

  /**
   * The reverse map, from an ODBC SQL type to java.sql.Types: the date and time types and the lobs
   * differ, the others are equal.
   */
  static int ODBCSQLType2jSQLType(int type)
  {
    switch (type)
    {
      case 9:
        return Types.DATE;
      case 10:
        return Types.TIME;
      case 11:
        return Types.TIMESTAMP;
      case -401:
        return Types.BLOB;
      case -402:
        return Types.CLOB;
      default:
        return type;
    }
  }

  /**
   * BIGINT and the decimal types are read and written as text.
   */
  static int jSQLType2ODBCCType(int type) throws SQLException
  {
    switch (jSQLType2ODBCSQLType(type))
    {
      case -5:
      case 2:
      case 3:
      case 1:
      case 12:
      case -1:
        return 1;
      case 6:
        return 7;
      case 7:
        return (type == 36871) ? 7 : 8;
      case -3:
      case -4:
        return -2;
      case -401:
      case -402:
        return 4;
      default:
        return jSQLType2ODBCSQLType(type);
    }
  }
}
