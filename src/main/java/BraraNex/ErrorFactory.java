/*
 * Passes the code, pattern and arguments unchanged to SendgridException's constructor.
 */
package BraraNex;

/** Makes engine errors from a code and a {0}-style pattern. */
public class ErrorFactory {
    public static SendgridException create(String code, String pattern, Object... args) { return new SendgridException(code, pattern, args); }
}
