/*
 * Static helper that puts a node into a given session table under its id.
 */
package BraraNex;

import java.util.Hashtable;

/** Registers session nodes in a session table; a later node under the same id replaces the earlier one. */
public final class SessionRegistry {
    private SessionRegistry() {}

    public static void register(Hashtable<String, SessionNode> table, String id, SessionNode node) {
        table.put(id, node);
    }
}
