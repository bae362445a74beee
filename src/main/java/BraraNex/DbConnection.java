/*
 * Holds the #TEMP tables as cursors in a case-insensitive TreeMap, so #t and #T name the same
 * table.
 */
package BraraNex;

import java.util.*;

/** Base of the engine's connection: its #TEMP tables, named without regard to case. */
public class DbConnection {
    protected final Map<String, ResultCursor> tempTables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
}
