/*
 * Turns text into a TdsDateTime by its shape: an integer is epoch seconds, text with a 'T' is ISO,
 * and text with a '/' is slashed. Anything else is read as dashed. Every parse and overflow error
 * becomes one SendgridException.
 */
package BraraNex;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;

/** Reads date values written as Unix seconds, yyyy-MM-dd[ HH:mm:ss], ISO-8601 or M/d/yyyy. */
public class DateUtil {
    /**
     * The time part and its milliseconds are optional, so "2024-01-05" and "2024-01-05
     * 10:30:00.250" both parse.
     */
    private static final DateTimeFormatter DASHED = DateTimeFormatter.ofPattern("uuuu-MM-dd[ HH:mm:ss[.SSS]]");
    /**
     * Single-digit month, day and hour are accepted, so "1/5/2024 9:03:07" parses.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("M/d/uuuu[ H:mm:ss]");

    public static TdsDateTime now() { return new TdsDateTime(ZonedDateTime.now()); }

    /** Values without a zone are read in UTC or the local zone; lenient carries day overflow over (Feb 30 is Mar 1). */
    public static TdsDateTime parse(String value, boolean utc, boolean lenient) throws SendgridException {
        String s = value == null ? "" : value.trim();
        ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
        try {
            // An integer, which may be negative, is read as seconds since 1970 UTC and shown in
            // the chosen zone. For example "86400" is 1970-01-02T00:00Z when utc is true.
            if (s.matches("-?\\d+")) return new TdsDateTime(Instant.ofEpochSecond(Long.parseLong(s)).atZone(zone));
            // The 'T' or '/' must come after the first character to choose ISO or slashed format.
            DateTimeFormatter f = s.indexOf('T') > 0 ? DateTimeFormatter.ISO_DATE_TIME : s.indexOf('/') > 0 ? SLASHED : DASHED;
            // parseBest tries a zoned value first, then a local date-time, then a date alone.
            TemporalAccessor t = f.withResolverStyle(lenient ? ResolverStyle.LENIENT : ResolverStyle.STRICT)
                    .parseBest(s, ZonedDateTime::from, LocalDateTime::from, LocalDate::from);
            // A zoned input keeps its instant but moves to the target zone, and a date alone
            // becomes midnight in that zone.
            return new TdsDateTime(t instanceof ZonedDateTime z ? z.withZoneSameInstant(zone)
                    : t instanceof LocalDateTime l ? l.atZone(zone) : ((LocalDate) t).atStartOfDay(zone));
        } catch (DateTimeException | NumberFormatException e) {
            // A null or blank value fails the dashed parse and ends here. Epoch seconds too large
            // for a long also end here, as a NumberFormatException.
            throw new SendgridException("Invalid Date", "Cannot convert '" + value + "' to a date.");
        }
    }
}
