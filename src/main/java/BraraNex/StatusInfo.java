/*
 * Immutable pair of a session's status code and message.
 */
package BraraNex;

/** The status of a session: a code and a message. */
public class StatusInfo {
    public final int code;
    public final String message;

    public StatusInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
