/*
 * Read-only Map.Entry holding a key and value fixed at construction, plus a reference to its
 * WeakKeyMap; setValue always throws UnsupportedOperationException.
 */
package app.utils;

import java.util.Map;

@SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
class ImmutableEntry implements Map.Entry {
    final Object key;
    final Object value;
    final WeakKeyMap owner;

    ImmutableEntry(WeakKeyMap owner, Object key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Object setValue(Object value) {
        throw new UnsupportedOperationException();
    }
}
