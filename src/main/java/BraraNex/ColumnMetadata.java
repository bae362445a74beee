/*
 * Holds one table column's name and its java.sql type, which defaults to VARCHAR. It also holds
 * read-only and primary-key flags and free-form options kept under lower-cased keys.
 */
package BraraNex;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/** One column of a table: name, java.sql type, key and read-only flags, and schema options (keys without case). */
public class ColumnMetadata {
    private final String name;
    private int type = Types.VARCHAR;
    private boolean readOnly;
    private boolean primaryKey;
    private final Map<String, String> options = new HashMap<>();

    public ColumnMetadata(String name, String xpath) {
        this.name = name;
        // An xpath is stored only when it differs from the name ignoring case. ("Id", "id") stores
        // nothing, while ("Id", "a/b") stores "a/b" under other:xpath.
        if (xpath != null && !xpath.equalsIgnoreCase(name)) setOption("other:xpath", xpath);
    }

    public String getName() { return name; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public boolean isReadOnly() { return readOnly; }

    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    public boolean isPrimaryKey() { return primaryKey; }

    public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }

    /**
     * Keys are lower-cased on both set and get, so getOption("Other:XPath") finds "other:xpath".
     */
    public String getOption(String key) { return options.get(key.toLowerCase()); }

    public void setOption(String key, String value) { options.put(key.toLowerCase(), value); }
}
