/*
 * Case-insensitive string helpers, plus applyRules, which copies error-matching settings into a
 * RequestParams under fixed lower-case names. Every helper except split and applyRules accepts
 * null and returns null or false for it.
 */
package BraraNex;

import java.util.regex.Pattern;

/** String helpers of the engine; comparisons of names ignore case. */
public class StringUtil {
    public static boolean isBlank(String s) { return s == null || s.isBlank(); }
    public static boolean equal(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
    public static String replace(String s, String find, String with) { return s == null ? null : s.replace(find, with == null ? "" : with); }
    /**
     * Pattern.quote makes the separator literal, so "." or "|" is not read as a regex, and the
     * limit -1 keeps trailing empty fields: "a|b|" split on "|" gives "a", "b" and "".
     */
    public static String[] split(String s, String separator) { return s.split(Pattern.quote(separator), -1); }
    public static String toLower(String s) { return s == null ? null : s.toLowerCase(); }

    public static String toKey(String name) { return toLower(name); }

    public static void applyRules(RequestParams params, String[] errorPaths, String[] errorCodePaths, String[] fallbackErrorPaths,
            String[] rateLimitMessages, String mode, Object errorHandler, Object retryHandler, String root) {
        String[][] lists = { errorPaths, errorCodePaths, fallbackErrorPaths, rateLimitMessages };
        String[] names = { "errorpaths", "errorcodepaths", "fallbackerrorpaths", "ratelimitmessages" };
        // Every array must be non-null. Values are added list by list in a fixed order, so all
        // errorpaths go in before any errorcodepaths.
        for (int i = 0; i < 4; i++) for (String v : lists[i]) params.addValue(names[i], v);
        params.setValue("errormatchmode", mode);
        params.setValue("errorroot", root);
    }
}
