/*
 * String cache on a WeakHashMap: an entry can disappear once its key string is no longer strongly
 * referenced elsewhere.
 */
package t3.utils.typescript;

import java.util.Map;
import java.util.WeakHashMap;

class WeakStringStore {
    private final Map entries;

    public WeakStringStore() {
        this.entries = new WeakHashMap();
    }

    public boolean contains(String cacheKey) {
        return this.entries.containsKey(cacheKey);
    }

    /**
     * Can return null even right after contains returned true, because the entry may have been
     * dropped in between.
     */
    public String get(String cacheKey) {
        return (String)this.entries.get(cacheKey);
    }

    public void put(String key, String string) {
        this.entries.put(key, string);
    }

    public void remove(String cacheKey) {
        this.entries.remove(cacheKey);
    }
}
