/*
 * Order-insensitive cache key over an array of items: copying into a hash set discards ordering
 * and duplicates, and the set's hash code is computed once.
 */
package app.utils.search;

import com.google.common.collect.Sets;

import java.util.Set;

class CacheKey {
    private final int hash;
    private final Set items;

    public CacheKey(Object[] items) {
        this.items = Sets.newHashSet(items);
        this.hash = this.items.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            CacheKey cacheKey = (CacheKey)o;
            // The stored hashes give a cheap early rejection before the full set comparison.
            if (this.hash != cacheKey.hash) {
                return false;
            } else {
                return this.items != null ? this.items.equals(cacheKey.items) : cacheKey.items == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
