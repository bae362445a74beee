/*
 * An empty message counts as none, so the result is never empty, e.g.
 * java.lang.NullPointerException.
 */
package BraraNex;

/** Text of an error: the message, or the class name when there is none. */
public class ExceptionUtil {
    public static String describe(Throwable e) {
        String m = e.getMessage();
        return m == null || m.isEmpty() ? e.getClass().getName() : m;
    }
}
