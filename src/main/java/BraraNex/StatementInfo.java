/*
 * Mutable holder filled by the parser. Each where entry is a [column, value] pair, and values line
 * up with columnNames by index.
 */
package BraraNex;

import java.util.ArrayList;
import java.util.List;

/** The parts of one parsed statement; flagged when it names no columns (SELECT *, INSERT without a list). */
public class StatementInfo {
    String tableName;
    /**
     * Empty rather than null, so loops over the names work before any are set.
     */
    String[] columnNames = new String[0];
    boolean flagged;
    final List<String> values = new ArrayList<>();
    final List<String[]> where = new ArrayList<>();

    public String getTableName() { return tableName; }

    public String[] getColumnNames() { return columnNames; }

    public boolean isFlagged() { return flagged; }

    public List<String> getValues() { return values; }

    public List<String[]> getWhere() { return where; }
}
