package oracle.lite.poljdbc;

/**
 * A time as the server sends it: hour, minute, second.
 */
class LiteJdbcTime
{
  private short hour;
  private short minute;
  private short second;

  LiteJdbcTime(short hour, short minute, short second)
  {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
  }

  short getHour()
  {
    return hour;
  }

  short getMinute()
  {
    return minute;
  }

  short getSecond()
  {
    return second;
  }
}
