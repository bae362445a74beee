/*
 * Loads schema.txt once, at class initialization, into a map of token lines per table. Each
 * loadColumns call builds a new ColumnMap from the table's TABLE line (its attributes) and its
 * column lines (name, JDBC type and options). It then applies the <Column>OtherAttrs options from
 * TablePathRegistry and, when given a context, fetches the Recipients custom fields with a
 * SendgridDataSource request. The remaining static helpers map type names to TypeCodes and format
 * values.
 */
package BraraNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.*;

/** The table schema (resource schema.txt, TablePathRegistry's column options, Recipients custom fields) and SQL value helpers. */
public class SqlUtil {
    // Lower-case table name -> the tokens of its TABLE line, then those of each column line.
    private static final Map<String, List<String[]>> SCHEMA = new LinkedHashMap<>();

    static {
        try (InputStream in = SqlUtil.class.getResourceAsStream("schema.txt")) {
            List<String[]> table = null;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String[] tok = line.trim().split("\\s+");
                // Blank lines give an empty first token after trim and split, so they are skipped
                // along with # comment lines.
                if (tok[0].isEmpty() || tok[0].startsWith("#")) continue;
                if (line.startsWith("TABLE ")) SCHEMA.put(tok[1].toLowerCase(), table = new ArrayList<>());
                // For example, "TABLE Bounces a=b" followed by "email varchar key" stores [[TABLE,
                // Bounces, a=b], [email, varchar, key]] under bounces.
                table.add(tok);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<String> tableNames() {
        // Returns the names as spelled in schema.txt, in file order.
        return SCHEMA.values().stream().map(t -> t.get(0)[1]).toList();
    }

    /** The columns of a table, built anew. With a context, Recipients also gets the account's custom fields. */
    public static ColumnMap loadColumns(RequestContext ctx, String table) throws SendgridException {
        // The lookup ignores case; a null or unknown name throws "Invalid Object".
        List<String[]> def = table == null ? null : SCHEMA.get(table.toLowerCase());
        if (def == null) throw new SendgridException("Invalid Object", "Invalid object name '" + table + "'.");
        String[] head = def.get(0);
        Map<String, String> attributes = new HashMap<>();
        // Attribute keys are lower-cased, and each value is split at the first '=' only.
        for (String a : Arrays.copyOfRange(head, 2, head.length)) attributes.put(a.split("=")[0].toLowerCase(), a.split("=", 2)[1]);
        ColumnMap map = new ColumnMap(head[1], attributes);
        for (String[] c : def.subList(1, def.size())) {
            ColumnMetadata column = new ColumnMetadata(c[0], c[0]);
            // The type word must name a java.sql.JDBCType, so varchar becomes Types.VARCHAR.
            column.setType(JDBCType.valueOf(c[1].toUpperCase()).getVendorTypeNumber());
            setOptions(column, Arrays.copyOfRange(c, 2, c.length));
            map.add(column);
        }
        // Registry entries <Column>OtherAttrs hold "k=v" options, separated by ';' or ','.
        Hashtable<String, String> registry = TablePathRegistry.tables.get(table.toLowerCase());
        // Registry options are applied after the schema's own options.
        if (registry != null) registry.forEach((key, value) -> {
            // For example, the key EmailOtherAttrs selects column Email; 10 is the length of
            // "OtherAttrs".
            ColumnMetadata column = key.endsWith("OtherAttrs") ? map.getColumn(key.substring(0, key.length() - 10)) : null;
            if (column != null) setOptions(column, value.split("[;,]"));
        });
        // Only with a context, since fetching custom fields sends a request.
        if (ctx != null && map.getTableName().equals("Recipients")) addCustomFields(ctx, map);
        return map;
    }

    private static void setOptions(ColumnMetadata column, String[] words) {
        for (String w : words) {
            // The split is at the first '=' so values may contain '='. The bare words key and
            // readonly set flags, and other bare words are ignored.
            String[] kv = w.trim().split("=", 2);
            if (kv.length > 1) column.setOption(kv[0].trim(), kv[1].trim());
            else if (kv[0].equalsIgnoreCase("key")) column.setPrimaryKey(true);
            else if (kv[0].equalsIgnoreCase("readonly")) column.setReadOnly(true);
        }
    }

    private static void addCustomFields(RequestContext ctx, ColumnMap map) throws SendgridException {
        RequestParams params = new RequestParams();
        // A GET of contactdb/custom_fields whose rows are read from /json/custom_fields.
        params.put("url", ctx.getEndpoint() + "/contactdb/custom_fields");
        params.put("requesttype", "GET");
        params.put("tablename", "customfields");
        // isNMC, the API key and the proxy are passed along, as on table requests.
        params.put("isNMC", map.getAttribute("isNMC"));
        params.put("repeatElementXpath", "/json/custom_fields");
        RequestHelper.addDefaults(ctx, params);
        ctx.execute(new SendgridDataSource(), params, row -> {
            // String.valueOf turns a missing type into "null", which falls through to VARCHAR.
            String name = row.getValue("name"), type = String.valueOf(row.getValue("type")).toLowerCase();
            // Blank names and names of existing columns are skipped, so schema columns take
            // precedence.
            if (StringUtil.isBlank(name) || map.getColumn(name) != null) return;
            ColumnMetadata column = new ColumnMetadata(name, name);
            // number becomes DOUBLE, date becomes TIMESTAMP, and anything else VARCHAR.
            column.setType(type.equals("number") ? Types.DOUBLE : type.equals("date") ? Types.TIMESTAMP : Types.VARCHAR);
            // This marker is what execute checks to pass the column as a custom field for
            // Recipients.
            column.setOption("other:customfield", "true");
            map.add(column);
        });
    }

    public static String operationName(StatementType type) { return type.name(); }

    /** The TypeCodes kind of a TypeMapper type name or "aggregate"; def for any other name. */
    public static int typeCode(String typeName, int def) {
        // String.valueOf turns null into "null", which falls to def.
        return switch (String.valueOf(typeName).toLowerCase()) {
            case "string", "date", "datetime" -> TypeCodes.STRING;
            case "integer", "double" -> TypeCodes.NUMBER;
            case "boolean" -> TypeCodes.BOOLEAN;
            case "aggregate" -> TypeCodes.AGGREGATE;
            default -> def;
        };
    }

    /** Booleans become true/false in "word" mode, else 1/0; numbers are trimmed; other values stay. */
    public static String formatValue(String value, String typeName, String mode) {
        if (value == null) return null;
        // true, 1 or yes, in any case and after trimming, counts as true; anything else is false.
        boolean b = value.trim().matches("(?i)true|1|yes");
        return switch (String.valueOf(typeName).toLowerCase()) {
            // For example, "Yes" gives "true" in word mode and "1" otherwise.
            case "boolean" -> "word".equalsIgnoreCase(mode) ? String.valueOf(b) : b ? "1" : "0";
            case "integer", "double" -> value.trim();
            default -> value;
        };
    }
}
