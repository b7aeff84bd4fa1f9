package app.utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A cache keyed by objects that are owned elsewhere (e.g. widgets or tree nodes): an entry goes
 * away once its key is no longer used anywhere else. Not thread-safe.
 */
public class CacheMap<K, V> extends WeakHashMap<K, V> {

    public CacheMap() {
        super();
    }

    public CacheMap(Map<? extends K, ? extends V> values) {
        super(values);
    }
}
