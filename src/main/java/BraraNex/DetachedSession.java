/*
 * A SessionNode built from a session id alone, with nothing else to set.
 */
package BraraNex;

/** A session that is registered with its branch but never becomes a child in the tree. */
public class DetachedSession extends SessionNode {
    public DetachedSession(String sessionId) {
        super(sessionId);
    }
}
