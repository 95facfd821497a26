package BeldeNo;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

/**
 * A date and time as the service writes it, "yyyy-MM-dd HH:mm:ss", or a part of it: a date, a
 * time, or an ISO form with 'T' and an offset. Missing parts are 1970-01-01 and 00:00:00. Text
 * without an offset is in UTC or in the local time zone.
 */
public class GlideDateTime {
  private static final ChronoUnit[] UNITS = {ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS, ChronoUnit.MILLIS};
  private ZonedDateTime value;

  private GlideDateTime(ZonedDateTime value) {
    this.value = value;
  }

  public static GlideDateTime parse(String text) {
    // The one-argument form is lenient and uses the local time zone.
    return parse(text, false, true);
  }

  public static GlideDateTime parse(String text, boolean utc) {
    return parse(text, utc, false);
  }

  /** Parses the text; a lenient parse also takes out-of-range fields, as a 32nd day, by rolling over. */
  public static GlideDateTime parse(String text, boolean utc, boolean lenient) {
    // Every part is optional. "8:05" alone gives 08:05:00 on the default day, a 'T' or a space may
    // join date and time, and a fraction needs exactly three digits. SMART moves a day 29 to 31
    // that the month lacks back to its last day; LENIENT rolls day 32 into the next month.
    DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern("[uuuu-M-d][['T'][ ]H:m[:s][.SSS]][XXX]")
        .parseDefaulting(ChronoField.YEAR, 1970).parseDefaulting(ChronoField.MONTH_OF_YEAR, 1)
        .parseDefaulting(ChronoField.DAY_OF_MONTH, 1).parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
        .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
        .toFormatter().withResolverStyle(lenient ? ResolverStyle.LENIENT : ResolverStyle.SMART)
        .withZone(utc ? ZoneOffset.UTC : ZoneId.systemDefault());
    try {
      // Surrounding white space is ignored.
      return new GlideDateTime(ZonedDateTime.parse(text == null ? "" : text.trim(), formatter));
    } catch (DateTimeParseException e) {
      throw new FormatException("'" + text + "' is not a date or time.");
    }
  }

  public GlideDateTime toUtc() {
    return new GlideDateTime(value.withZoneSameInstant(ZoneOffset.UTC));
  }

  public String format(String pattern) {
    return DateTimeFormatter.ofPattern(pattern).format(value);
  }

  /** Moves this date by a number of seconds. */
  public void add(long seconds) {
    value = value.plusSeconds(seconds);
  }

  /** This date less the other, in days (0), hours (1), minutes (2), seconds (3) or milliseconds (4). */
  public long diff(GlideDateTime other, int unit) {
    // The result is positive when this date is later. Partial units are dropped, so 90 minutes is
    // 1 hour. A unit above 4 throws.
    return UNITS[unit].between(other.value, value);
  }
}
