/*
 * Callback that receives one batch of changed cache items, each mapped to its kind of change.
 */
package app.cache;

import java.util.Map;

@FunctionalInterface
public interface CacheUpdateListener {
  void cacheItemsUpdated(Map<Object, CacheItemChange> changedItems);
}
