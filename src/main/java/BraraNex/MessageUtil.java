/*
 * Looks up each pattern through the given Translator under the fixed BraraNex domain, then fills
 * it with MessageFormat.
 */
package BraraNex;

import java.text.MessageFormat;

/** Formats log and error messages: the pattern is translated in DOMAIN, then filled by MessageFormat. */
public final class MessageUtil {
    public static final String DOMAIN = "BraraNex";

    private MessageUtil() {}

    public static String formatMessage(Translator translator, String pattern, Object... args) {
        // MessageFormat fills {0}, {1} and so on from args, and treats single quotes in the
        // translated text as escape marks.
        return MessageFormat.format(translator.translate(DOMAIN, pattern), args);
    }
}
