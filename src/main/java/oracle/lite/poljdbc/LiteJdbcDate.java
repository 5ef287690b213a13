package oracle.lite.poljdbc;

/**
 * A date as the server sends it: year, month 1 to 12, day.
 */
class LiteJdbcDate
{
  private short year;
  private short month;
  private short day;

  LiteJdbcDate(short year, short month, short day)
  {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  short getYear()
  {
    return year;
  }

  short getMonth()
  {
    return month;
  }

  short getDay()
  {
    return day;
  }
}
