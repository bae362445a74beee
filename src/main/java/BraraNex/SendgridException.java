/*
 * Checked exception that carries a code alongside its message. The varargs constructor fills the
 * {n} placeholders of a pattern in order.
 */
package BraraNex;

/** The engine's checked error: a code (an HTTP status or a name) and a message. */
public class SendgridException extends Exception {
    private final String code;

    public SendgridException(String code, String message) {
        super(message);
        this.code = code;
    }

    /** {0}, {1}, ... are replaced literally. */
    public SendgridException(String code, String pattern, Object... args) { this(code, format(pattern, args)); }
    public String getCode() { return code; }

    private static String format(String pattern, Object[] args) {
        // Plain text replacement, not MessageFormat: "{0} of {1}" with ("a", "b") gives "a of b",
        // and a null argument becomes "null".
        for (int i = 0; i < args.length; i++) pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
        return pattern;
    }
}
