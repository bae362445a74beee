/*
 * Holds one #TEMP table in memory. Each add merges the inserted row's column names into the column
 * list, and next and getString read the rows forward from pos.
 */
package BraraNex;

import java.util.*;

/** A #TEMP table, read forward-only: columns in first-seen order, rows holding "" where no value was given. */
public class ResultCursor {
    final List<String> columns = new ArrayList<>();
    final List<String[]> rows = new ArrayList<>();
    int pos = -1;

    void add(String[] names, List<String> values) {
        for (String name : names) if (getIndex(name) < 0) columns.add(name);
        String[] row = new String[columns.size()];
        Arrays.fill(row, "");
        // Each value goes to its column's position, so names given in any order line up. A null
        // value becomes "".
        for (int i = 0; i < names.length; i++) row[getIndex(names[i])] = Objects.toString(values.get(i), "");
        rows.add(row);
    }

    public boolean next() { return ++pos < rows.size(); }

    public String getString(int index) {
        String[] row = rows.get(pos);
        return index < row.length ? row[index] : ""; // rows kept before a column was added are shorter
    }

    /**
     * Matching ignores case, so "Email" and "email" are the same column.
     */
    public int getIndex(String name) { return columns.stream().map(String::toLowerCase).toList().indexOf(name.toLowerCase()); }
}
