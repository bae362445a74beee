/*
 * Works out which #TEMP cursor columns an INSERT ... SELECT reads and checks that each one exists
 * in the cursor.
 */
package BraraNex;

/** The columns of an INSERT ... SELECT read from a #TEMP cursor: all of them when the statement lists none. */
public class ColumnMapping {
    public String[] names;
    public ColumnMetadata[] columns;

    public ColumnMapping(ResultCursor cursor, String[] aliases, String[] columnNames, boolean flagged,
            DbConnection dbConnection) throws SendgridException {
        // When flagged is set, all of the cursor's columns are used. Otherwise the given names are
        // cloned, so stripping prefixes below leaves the caller's array unchanged.
        names = flagged ? cursor.columns.toArray(new String[0]) : columnNames.clone();
        columns = new ColumnMetadata[names.length];
        for (int i = 0; i < names.length; i++) {
            // Drops any qualifier, so "t.Name" becomes "Name"; with no dot, lastIndexOf gives -1
            // and the whole name is kept.
            names[i] = names[i].substring(names[i].lastIndexOf('.') + 1);
            // Stops at the first name the cursor does not have.
            if (cursor.getIndex(names[i]) < 0) throw new SendgridException("SendgridException", "Invalid column name '{0}'.", names[i]);
            columns[i] = new ColumnMetadata(names[i], names[i]);
        }
    }
}
