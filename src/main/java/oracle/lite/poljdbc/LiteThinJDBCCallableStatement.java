package oracle.lite.poljdbc;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Callable statement over the thin protocol. An OUT parameter is a binder of parameter type 4, an
 * IN OUT one (also set as input) of type 2; execute reads their values back into the binders.
 */
class LiteThinJDBCCallableStatement extends LiteThinJDBCPreparedStatement
  implements LiteJDBCCallableStmt
{
  /**
   * Room the server may fill for a character or binary OUT value, as for column data.
   */
  private static final int OUT_BUFFER_LENGTH = 0x801;

  LiteThinJDBCCallableStatement(LiteThinJDBCConnection conn, String sql) throws SQLException
  {
    super(conn, sql);
  }

  /**
   * A parameter already set as input becomes IN OUT and keeps the input's types.
   */
  public void registerOutParam(int parameterIndex, int sqlType, int scale) throws SQLException
  {
    synchronized (lt_req)
    {
      if (parameterIndex < 1)
        POLJDBCErrMsg.throwSQLException(3, "registerOutParam: Invalid parameter index");
      int dataIdx = parameterIndex - 1;
      Binder tmpBinderObj = (Binder) (sqlParamsVector.elementAt(dataIdx));
      if (tmpBinderObj == null)
      {
        tmpBinderObj = new Binder(Binder.PARAM);
        tmpBinderObj.setMarkerPosition((short) parameterIndex);
        tmpBinderObj.setParamType((short) 4);
        tmpBinderObj.setCType((short) POLJDBCSqlmacros.jSQLType2ODBCCType(sqlType));
        tmpBinderObj.setSqlType((short) POLJDBCSqlmacros.jSQLType2ODBCSQLType(sqlType));
        tmpBinderObj.setCbColDef(0);
        tmpBinderObj.setScale((short) scale);
        tmpBinderObj.setPcbValue(new int[paramOption]);
        sqlParamsVector.setElementAt(tmpBinderObj, dataIdx);
      }
      else
        tmpBinderObj.setParamType((short) 2);
      tmpBinderObj.setCbValueMax(OUT_BUFFER_LENGTH);
    }
  }

  /**
   * Dates and times come back as the driver's holders and are turned into java.sql values.
   */
  public Object getOutVal(int parameterIndex) throws SQLException
  {
    Binder b = null;
    if (parameterIndex >= 1 && parameterIndex <= numSqlParams)
      b = (Binder) (sqlParamsVector.elementAt(parameterIndex - 1));
    if (b == null || (b.getParamType() != 2 && b.getParamType() != 4))
      POLJDBCErrMsg.throwSQLException(3, "getOutVal: Not an output parameter");
    if (b.getPcbValue(0) == -1)
      throw new POLJDBCNullException();
    Object val = b.getRgbValue(0);
    if (val instanceof LiteJdbcDate)
    {
      LiteJdbcDate d = (LiteJdbcDate) val;
      return new java.sql.Date(new LiteThinCalendar(d.getYear(), d.getMonth() - 1, d.getDay()).getTimeInMillis());
    }
    if (val instanceof LiteJdbcTime)
    {
      LiteJdbcTime t = (LiteJdbcTime) val;
      return new Time(t.getHour(), t.getMinute(), t.getSecond());
    }
    if (val instanceof LiteJdbcTimeStamp)
    {
      LiteJdbcTimeStamp t = (LiteJdbcTimeStamp) val;
      Timestamp ts = new Timestamp(new LiteThinCalendar(t.getYear(), t.getMonth() - 1, t.getDay(),
                                                        t.getHour(), t.getMinute(), t.getSecond(), 0).getTimeInMillis());
      ts.setNanos(t.getFraction());
      return ts;
    }
    return val;
  }
}
