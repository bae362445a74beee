/*
 * Wraps a zoned time and renders it three ways: epoch milliseconds, text from a pattern, and epoch
 * seconds for JSON.
 */
package BraraNex;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** A point in time in the zone it is shown in, with its text forms for rows and request bodies. */
public class TdsDateTime {
    private final ZonedDateTime time;

    TdsDateTime(ZonedDateTime time) { this.time = time; }

    /**
     * This returns milliseconds while toJson returns seconds, so a time 1.5 seconds past the epoch
     * gives 1500 here and "1" there.
     */
    public long getTime() { return time.toInstant().toEpochMilli(); }

    public String format(String pattern) { return time.format(DateTimeFormatter.ofPattern(pattern)); }

    /** Unix seconds, as JSON bodies such as send_at want them. */
    public String toJson() { return Long.toString(time.toEpochSecond()); }

    @Override
    public String toString() { return format("yyyy-MM-dd HH:mm:ss"); }
}
