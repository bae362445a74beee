/*
 * Stores named values as an index from key to slot number, plus a parallel vector of slot values.
 * Each slot holds a String or, after repeated addValue calls, a Vector of Strings. Lookups try the
 * name as given first, then its StringUtil.toKey form, but stores always index by the key form.
 * getNames returns the names in slot order, which is insertion order. addAll copies another
 * instance's slots and duplicates their Vectors, so the two instances never share a list.
 */
package BraraNex;

import java.util.*;

/** Named value slots (a row, or params): names lower-case, a slot holds a String or a Vector of them. */
public class RequestParams {
    private final HashMap<String, Integer> index = new HashMap<>();
    private Vector<Object> values = new Vector<>();
    private boolean multiValue = true;

    public HashMap<String, Integer> getIndexMap() { return index; }
    public Vector<Object> getValues() { return values; }

    public void setValues(Vector<Object> v) {
        // A null vector also drops the index, since its slot numbers would point nowhere. A
        // non-null vector keeps the old index, so its slots must line up with that index.
        if (v == null) index.clear();
        values = v == null ? new Vector<>() : v;
    }

    /** When false, addValue replaces the value. */
    public void setMultiValue(boolean multiValue) { this.multiValue = multiValue; }

    public List<String> getNames() {
        List<String> names = new ArrayList<>(index.keySet());
        // Sorting by slot number gives insertion order: storing b, then a, yields [b, a].
        names.sort(Comparator.comparing(index::get));
        return names;
    }

    public String getValue(String name) { return getValue(name, 0); }

    public String getValue(String name, int i) {
        List<?> list = list(raw(name));
        // An index past the last value returns null. The cast relies on every stored value being a
        // String.
        return i < list.size() ? (String) list.get(i) : null;
    }

    public int getValueCount(String name) { return list(raw(name)).size(); }
    public void setValue(String name, String value) { store(name, value); }

    @SuppressWarnings("unchecked")
    public void addValue(String name, String value) {
        Integer i = slot(name);
        if (i == null || !multiValue) {
            store(name, value);
            return;
        }
        Object v = values.get(i);
        // A single value becomes a one-element Vector before the next one is appended, so x then y
        // gives [x, y].
        if (!(v instanceof Vector)) values.set(i, v = new Vector<>(Collections.singleton(v)));
        ((Vector<Object>) v).add(value);
    }

    public String get(String name) { return getValue(name); }
    public void put(String name, String value) { setValue(name, value); }

    public void addAll(RequestParams o) {
        for (String name : o.getNames()) {
            Object v = o.raw(name);
            store(name, v instanceof Vector ? new Vector<Object>((Vector<?>) v) : v);
        }
    }

    private static List<?> list(Object v) { return v instanceof Vector ? (Vector<?>) v : v == null ? List.of() : List.of(v); }
    private Integer slot(String name) { return index.getOrDefault(name, index.get(StringUtil.toKey(name))); }

    private Object raw(String name) {
        Integer i = slot(name);
        // The size check covers a vector from setValues that is shorter than the index expects.
        return i == null || i >= values.size() ? null : values.get(i);
    }

    private void store(String name, Object v) {
        Integer i = slot(name);
        if (i != null) values.set(i, v);
        else {
            index.put(StringUtil.toKey(name), values.size());
            values.add(v);
        }
    }
}
