/*
 * Looks up a #TEMP table by name and rewinds it, so every read starts at the first row.
 */
package BraraNex;

/** Opens the #TEMP tables of one connection for reading. */
public class ResultReader {
    private final DbConnection connection;

    ResultReader(DbConnection connection) { this.connection = connection; }

    public ResultCursor read(SqlQuery query) throws SendgridException {
        ResultCursor table = connection.tempTables.get(query.table);
        if (table == null) throw new SendgridException("SendgridException", "Invalid object name '{0}'.", query.table);
        // The reset is needed because every read of a table returns the same cursor object.
        table.pos = -1;
        return table;
    }
}
