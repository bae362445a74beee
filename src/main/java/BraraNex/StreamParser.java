/*
 * Buffers JSON text from begin and write, or from parse, and at end parses it whole into rows.
 * walk descends the document with lower-cased path steps. An object at the repeat path starts a
 * row (any non-null value does when arrayDepth is 0), and each scalar below it becomes a value
 * named by the keys from the row root, joined with '_'. Aggregate paths store their sub-tree's
 * JSON text instead, and copy paths add the first value seen at that path to every row. The
 * listener then gets all the rows, and then each row in turn as the context's current row.
 */
package BraraNex;

import java.util.*;
import org.json.*;

/** JSON to rows: at the repeat path (/json/a/b, arrays add no step) an object is a row, an array a row per element. */
public class StreamParser {
    public static final int DEFAULT_MODE = 0;

    private final RequestContext context;
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<RequestParams> rows = new ArrayList<>();
    /**
     * The first value met at each path, read by the copies after the walk.
     */
    private final Map<String, Object> first = new HashMap<>();
    private final Map<String, String> copies = new HashMap<>(), aggregates = new HashMap<>();
    private RowListener rowListener;
    private String rootName = "json", repeatPath = "/json", subRepeatPath;
    private boolean lowerCaseNames, trimWhitespace;
    /**
     * At 1, only objects at the repeat path start rows.
     */
    private int arrayDepth = 1;

    public StreamParser(RequestContext context) { this.context = context; }

    /** extraPaths: document path to name, copied into every row. */
    public void begin(Hashtable extraPaths, String repeatPath, boolean reset) {
        paths(extraPaths, copies);
        this.repeatPath = path(repeatPath);
        // Without reset, text written before begin is kept. extraPaths are added to the copies,
        // which begin never clears.
        if (reset) text.setLength(0);
    }

    public void write(char[] buffer, int start, int length) { text.append(buffer, start, length); }

    public void end() throws SendgridException {
        Object doc;
        try {
            // Any parse failure leaves doc null, which is reported below as not JSON.
            doc = new JSONTokener(text.toString()).nextValue();
        } catch (JSONException e) {
            doc = null;
        }
        // The buffer and the previous rows are cleared before any report, so getRows holds only
        // this document's rows.
        text.setLength(0);
        rows.clear();
        first.clear();
        // A bare scalar or string also counts as not JSON, and no rows are emitted.
        if (!(doc instanceof JSONObject || doc instanceof JSONArray)) {
            rowListener.onParseError(rootName, 1, "The response is not JSON.");
            return;
        }
        // The root step is rootName, so with the default the repeat path /json means the top-level
        // value.
        walk(doc, "/" + rootName.toLowerCase(), null, "");
        copies.forEach((p, name) -> {
            Object v = first.get(p);
            // A copy whose first value is missing or JSON null leaves the rows unchanged;
            // otherwise setValue replaces any value of that name already in a row.
            if (v != null && v != JSONObject.NULL) for (RequestParams row : rows) row.setValue(name, text(v));
        });
        rowListener.onRows(rows);
        for (RequestParams row : rows) {
            context.setCurrentRow(row);
            rowListener.onRow(context);
        }
    }

    /**
     * The repeatPath is normalized as in begin, and the buffer is reset first.
     */
    public void parse(String body, String repeatPath) throws SendgridException {
        begin(null, repeatPath, true);
        text.append(body);
        end();
    }

    public ArrayList<RequestParams> getRows() { return rows; }

    /** Notes the first value at each path; the repeat path starts a row, the values below go into it. */
    private void walk(Object v, String path, RequestParams row, String name) {
        // For an array path, the array itself is recorded first, so a copy of that path gets the
        // array's JSON text.
        first.putIfAbsent(path, v);
        if (row != null && aggregates.containsKey(path)) {
            // An aggregate stores the whole value's toString, which is JSON for objects and
            // arrays, and applies only inside a row.
            row.addValue(aggregates.get(path), text(v));
        } else if (v instanceof JSONArray) {
            // Each element is walked at the same path, so [{..}, {..}] at the repeat path gives
            // two rows.
            for (Object e : (JSONArray) v) walk(e, path, row, name);
        } else {
            // Rows start only outside a row, so a repeat path nested inside a row never starts a
            // second one.
            if (row == null && path.equals(repeatPath) && v != JSONObject.NULL && (arrayDepth == 0 || v instanceof JSONObject)) rows.add(row = new RequestParams());
            // Names restart at the repeat and sub-repeat paths: {"a":{"b":1}} with repeat path
            // /json/a gives column b, not a_b.
            if (path.equals(repeatPath) || path.equals(subRepeatPath)) name = "";
            if (v instanceof JSONObject) {
                JSONObject o = (JSONObject) v;
                for (String k : o.keySet()) walk(o.get(k), path + "/" + k.toLowerCase(), row, name.isEmpty() ? k : name + "_" + k);
            } else if (row != null) {
                // A scalar at the row root is named value, so [1,2] at /json with arrayDepth 0
                // gives two rows, with value 1 and value 2.
                name = name.isEmpty() ? "value" : name;
                // addValue turns a repeated name into a multi-value: {"tags":["x","y"]} gives tags
                // = [x, y].
                row.addValue(lowerCaseNames ? name.toLowerCase() : name, text(v));
            }
        }
    }

    private String text(Object v) {
        // JSON null becomes Java null; strings are trimmed only when trimWhitespace is set.
        return v == JSONObject.NULL ? null : trimWhitespace && v instanceof String ? ((String) v).trim() : v.toString();
    }

    /**
     * For example, "Data/Items/" becomes /data/items; inner slashes are kept.
     */
    private static String path(String p) { return "/" + p.toLowerCase().replaceAll("^/|/$", ""); }

    private static void paths(Map<?, ?> from, Map<String, String> to) {
        // A later entry with the same path replaces an earlier one.
        if (from != null) from.forEach((k, v) -> to.put(path((String) k), (String) v));
    }

    public void setRootName(String rootName) { this.rootName = rootName; }
    public void setLowerCaseNames(boolean lowerCaseNames) { this.lowerCaseNames = lowerCaseNames; }
    public void setTrimWhitespace(boolean trimWhitespace) { this.trimWhitespace = trimWhitespace; }

    /** Row names below this path are relative to it. */
    public void setSubRepeatPath(String subRepeatPath) { this.subRepeatPath = path(subRepeatPath); }

    /** Path to name: the value is the JSON text of that sub-tree. */
    public void setAggregates(Hashtable aggregates) { paths(aggregates, this.aggregates); }

    /** As begin's extraPaths. */
    public void setTokenMapping(Hashtable mapping) { paths(mapping, copies); }

    /** At 0, a plain value in the repeat array is a row whose one column is "value". */
    public void setArrayDepth(int arrayDepth) { this.arrayDepth = arrayDepth; }
    public void setRowListener(RowListener rowListener) { this.rowListener = rowListener; }

    /** Options kept as the caller gives them; the whole text is read at end() as lenient JSON, whatever they are. */
    final Map<String, Object> options = new HashMap<>();
    public void setStreaming(boolean streaming) { options.put("streaming", streaming); }
    public void setValidating(boolean validating) { options.put("validating", validating); }
    public void setStrict(boolean strict) { options.put("strict", strict); }
    public void setMode(int mode) { options.put("mode", mode); }
    public void setContentType(String contentType) { options.put("contenttype", contentType); }
}
