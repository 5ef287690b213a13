package oracle.lite.poljdbc;

import java.util.GregorianCalendar;

/**
 * A calendar in the local time zone set from the fields the server sends; the month is
 * zero-based, as in Calendar.
 */
class LiteThinCalendar extends GregorianCalendar
{
  LiteThinCalendar(int year, int month, int day)
  {
    super(year, month, day);
  }

  LiteThinCalendar(int year, int month, int day, int hour, int minute, int second, int millis)
  {
    super(year, month, day, hour, minute, second);
    set(MILLISECOND, millis);
  }
}
