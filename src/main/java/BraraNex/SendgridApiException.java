/*
 * A SendgridException whose code is always "SendgridApiException".
 */
package BraraNex;

/** An error raised while reading or mapping rows. */
public class SendgridApiException extends SendgridException {
    public SendgridApiException(String message) { super("SendgridApiException", message); }
}
