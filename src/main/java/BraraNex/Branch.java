/*
 * Pairs a NodeContainer with an arbitrary object value and a Hashtable of SessionNode objects
 * keyed by session id. The node's own string value is always passed up as null.
 */
package BraraNex;

import java.util.Hashtable;

/** A container whose sessions share its value and are registered in its session table by id. */
public class Branch extends NodeContainer {
    protected Object value;
    /**
     * Hashtable rejects null keys and values, so a session must have an id before it is put here.
     */
    private final Hashtable<String, SessionNode> sessions = new Hashtable<>();

    public Branch(NodeContainer parent, String id, Object value) {
        super(parent, id, null);
        this.value = value;
    }

    public Hashtable<String, SessionNode> getSessionTable() { return sessions; }
}
