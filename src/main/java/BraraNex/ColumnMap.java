/*
 * Keeps one table's columns in a LinkedHashMap under lower-cased names, so lookups ignore case and
 * iteration follows the order of add.
 */
package BraraNex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The columns of one table in schema order, found by name without regard to case, and the table's schema attributes. */
public class ColumnMap {
    private final String tableName;
    private final Map<String, String> attributes;
    private final Map<String, ColumnMetadata> columns = new LinkedHashMap<>();

    ColumnMap(String tableName, Map<String, String> attributes) {
        this.tableName = tableName;
        this.attributes = attributes;
    }

    /**
     * putIfAbsent means the first column wins, so adding "ID" after "Id" keeps "Id".
     */
    void add(ColumnMetadata column) { columns.putIfAbsent(column.getName().toLowerCase(), column); }

    public ColumnMetadata getColumn(String name) { return columns.get(name.toLowerCase()); }

    /**
     * Returns a new list, so changing it does not change the map.
     */
    public List<ColumnMetadata> getColumns() { return new ArrayList<>(columns.values()); }

    public String getTableName() { return tableName; }

    /**
     * Only the key is lower-cased, so the attribute map must already hold lower-case keys.
     */
    public String getAttribute(String key) { return attributes.get(key.toLowerCase()); }
}
