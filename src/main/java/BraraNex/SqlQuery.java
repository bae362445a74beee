/*
 * Names the #TEMP table that ResultReader.read looks up.
 */
package BraraNex;

/** A read of one whole #TEMP table, by name. */
public class SqlQuery {
    final String table;

    public SqlQuery(String table) { this.table = table; }
}
