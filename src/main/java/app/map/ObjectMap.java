/*
 * Wraps a Hashtable with arbitrary keys. lookup returns null for a missing key.
 */
package app.map;

import java.util.Hashtable;

public final class ObjectMap {
    public Hashtable entries;

    public ObjectMap() {
        entries = new Hashtable();
    }

    public final Object lookup(Object key) {
        return entries.get(key);
    }

    public final void clear() {
        entries.clear();
    }

    public final boolean equals(Object other) {
        return entries.equals(other);
    }

    /**
     * Hashtable throws NullPointerException for a null key or value.
     */
    public final void put(Object key, Object value) {
        entries.put(key, value);
    }

    public final void remove(Object key) {
        entries.remove(key);
    }
}
