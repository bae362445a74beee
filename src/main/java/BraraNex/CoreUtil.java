/*
 * Static conversions the data source uses on property strings, where null and "" both count as
 * empty. A few methods only forward to StringUtil or ExceptionUtil.
 */
package BraraNex;

/** Value helpers of the data source; the string work is StringUtil's. */
public class CoreUtil {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static String defaultIfEmpty(String s, String def) { return isEmpty(s) ? def : s; }

    public static int toInt(String s, int def) {
        try {
            // The text is trimmed before parsing; non-numeric or out-of-range text gives def. For
            // example toInt(" 42 ", 0) is 42, and toInt("4x", 7) is 7.
            return isEmpty(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** true, yes, on or 1 (any case) is true; empty gives def. */
    public static boolean toBoolean(String s, boolean def) { return isEmpty(s) ? def : s.trim().matches("(?i)true|yes|on|1"); }
    public static boolean equalsIgnoreCase(String a, String b) { return StringUtil.equal(a, b); }
    public static String replace(String s, String find, String with) { return StringUtil.replace(s, find, with); }
    public static String[] split(String s, String separator) { return StringUtil.split(s, separator); }

    /**
     * With append false, the copy is left to addAll. With append true, every value of every name
     * in from is added to to one by one, in index order.
     */
    public static void copyRow(RequestParams from, RequestParams to, boolean append) {
        if (!append) to.addAll(from);
        else for (String name : from.getNames()) for (int i = 0; i < from.getValueCount(name); i++) to.addValue(name, from.getValue(name, i));
    }

    public static String describe(Throwable e) { return ExceptionUtil.describe(e); }
}
