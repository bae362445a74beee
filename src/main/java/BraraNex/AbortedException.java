/*
 * The fixed code "Aborted" and the caller's message both go to SendgridException's two-argument
 * constructor.
 */
package BraraNex;

/** A request interrupted before it completed. */
public class AbortedException extends SendgridException {
    public AbortedException(String message) { super("Aborted", message); }
}
