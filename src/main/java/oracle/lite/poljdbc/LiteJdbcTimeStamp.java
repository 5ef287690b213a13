package oracle.lite.poljdbc;

/**
 * A timestamp as the server sends it: a date, a time and the fraction in nanoseconds.
 */
class LiteJdbcTimeStamp
{
  private LiteJdbcDate date;
  private LiteJdbcTime time;
  private int fraction;

  LiteJdbcTimeStamp(short year, short month, short day, short hour, short minute, short second,
                    int fraction)
  {
    date = new LiteJdbcDate(year, month, day);
    time = new LiteJdbcTime(hour, minute, second);
    this.fraction = fraction;
  }

  short getYear()
  {
    return date.getYear();
  }

  short getMonth()
  {
    return date.getMonth();
  }

  short getDay()
  {
    return date.getDay();
  }

  short getHour()
  {
    return time.getHour();
  }

  short getMinute()
  {
    return time.getMinute();
  }

  short getSecond()
  {
    return time.getSecond();
  }

  int getFraction()
  {
    return fraction;
  }
}
