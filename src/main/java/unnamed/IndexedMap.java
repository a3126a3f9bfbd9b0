package unnamed;

import java.util.ArrayList;

/**
 * A map that keeps its keys and values by position, in the order the keys were first put.
 */
public final class IndexedMap {
    public int size;
    private final ArrayList<Object> keys = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    /**
     * Replaces the value of a key already there, in its place; a new key goes last.
     */
    public final Object put(Object key, Object value) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            return values.set(i, value);
        }
        keys.add(key);
        values.add(value);
        size++;
        return null;
    }

    public final Object keyAt(int i) {
        return keys.get(i);
    }

    public final Object valueAt(int i) {
        return values.get(i);
    }

    /**
     * Removes the entry at i; those after it move up one place.
     */
    public final Object removeAt(int i) {
        keys.remove(i);
        size--;
        return values.remove(i);
    }
}
