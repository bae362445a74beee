/*
 * Wraps the FROM table name and aliases of a SELECT in a record. SqlDbConnection reads the table
 * name to find the #TEMP source of an INSERT ... SELECT.
 */
package BraraNex;

/** The FROM part of a SELECT: the statement itself, or the inner SELECT of INSERT ... SELECT. */
public class SelectInfo {
    private final FromClause fromClause;

    SelectInfo(String tableName, String[] aliases) { fromClause = new FromClause(tableName, aliases); }

    public FromClause getFromClause() { return fromClause; }

    /** The table read and its alias (empty when none). */
    public record FromClause(String tableName, String[] aliases) {
        public String getTableName() { return tableName; }

        public String[] getAliases() { return aliases; }
    }
}
