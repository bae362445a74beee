/*
 * Turns path/value pairs into a JSON text. Each path is walked through nested LinkedHashMaps, and
 * the value's JSON form is stored at the last step. Arrays are maps keyed by Integer index.
 * toString writes the first top-level entry, dropping the leading "json" segment.
 */
package BraraNex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONObject;

/** Builds a compact JSON body from paths /json/a, /json/a/b, /json/a[i], /json[i]/a; members keep their first-added order. */
public class JsonBuilder {
    // Objects and arrays are maps (an array's keys are Integer indexes); values are their JSON text.
    private final Map<Object, Object> doc = new LinkedHashMap<>();

    /** kind is a TypeCodes value: strings are quoted and escaped, numbers and booleans bare, aggregates raw. */
    @SuppressWarnings("unchecked")
    public void add(String path, String value, int kind) {
        Map<Object, Object> node = doc;
        Object step = null;
        // Putting "/" before "[" splits indexes out, so "/json/a[0]/b" gives json, a, [0], b;
        // empty pieces are skipped.
        for (String seg : path.replace("[", "/[").split("/")) {
            if (seg.isEmpty()) continue;
            // Each step but the last descends into the map at the previous key. A value already
            // there that is not a map is replaced by a new map.
            if (step != null) node = (Map<Object, Object>) node.compute(step, (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
            // "[3]" becomes Integer 3, so array members and object members get different key
            // types.
            step = seg.startsWith("[") ? (Object) Integer.valueOf(seg.substring(1, seg.length() - 1)) : seg;
        }
        // A null value is written as null. Numbers and booleans are trimmed and left bare,
        // aggregates are copied as given, and all other kinds are quoted.
        node.put(step, value == null ? "null" : kind == TypeCodes.NUMBER || kind == TypeCodes.BOOLEAN ? value.trim()
                : kind == TypeCodes.AGGREGATE ? value : JSONObject.quote(value));
    }

    public void clear() { doc.clear(); }

    /** The document: {...} or [...]; {} when nothing was added. */
    @Override
    public String toString() { return write(doc.isEmpty() ? doc : doc.values().iterator().next()); }

    /**
     * Leaves are written as stored. Members come out in the order first added, so [2] added before
     * [0] comes out first, and missing indexes leave no gap.
     */
    private static String write(Object node) {
        if (!(node instanceof Map<?, ?> map)) return node.toString();
        // A map is an array only when its first key is an Integer, so an empty map is written as
        // {}.
        boolean array = !map.isEmpty() && map.keySet().iterator().next() instanceof Integer;
        StringJoiner sj = new StringJoiner(",", array ? "[" : "{", array ? "]" : "}");
        map.forEach((k, v) -> sj.add((array ? "" : JSONObject.quote(k.toString()) + ":") + write(v)));
        return sj.toString();
    }
}
