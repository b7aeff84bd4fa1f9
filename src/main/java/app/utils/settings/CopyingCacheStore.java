/*
 * Keeps string settings in a Guava cache while keyOrder records the order in which keys were last
 * touched, so toMap can list the surviving entries from least to most recently touched. Reads and
 * the snapshot run under the private lock through runSynchronized, and writes go through the
 * inherited runExclusive. Checked exceptions from either path are rethrown unchanged through
 * rethrow.
 */
package app.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Collectors;

import app.utils.ThrowingSupplier;

class CopyingCacheStore extends PreferenceStore {
  private final Object lock = new Object();

  /**
   * Each key appears once, and touch moves it to the end. Keys the cache evicts on its own stay
   * here until removed or cleared, which is why toMap filters them.
   */
  private final LinkedHashSet keyOrder = new LinkedHashSet();
  final Cache cache;

  CopyingCacheStore(Cache cache) {
    this.cache = cache;
  }

  private void touch(String key) {
    keyOrder.remove(key);
    keyOrder.add(key);
  }

  @Override
  public void put(String key, String value) {
    try {
      runExclusive(() -> {
        touch(key);
        cache.put(key, value);
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public String get(String key) {
    try {
      return (String) runSynchronized(() -> {
        // A lookup counts as a touch even for a key the cache does not hold, and a missing value
        // comes back as an empty string.
        touch(key);
        return Strings.nullToEmpty((String) cache.getIfPresent(key));
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public void remove(String key) {
    try {
      runExclusive(() -> {
        keyOrder.remove(key);
        cache.invalidate(key);
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  void clear() {
    try {
      runExclusive(() -> {
        keyOrder.clear();
        cache.invalidateAll();
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public Map toMap() {
    try {
      return (Map) runSynchronized(() -> {
        // Example: put a, put b, then get a leaves keyOrder as [b, a], so the map iterates b
        // before a. Keys whose cache entry is gone are skipped.
        LinkedHashMap result = (LinkedHashMap) keyOrder.stream()
            .filter((k) -> cache.getIfPresent(k) != null).collect(Collectors
                .toMap((k) -> (String) k, (k) -> (String) cache.getIfPresent(k), (k, v) -> k,
                    LinkedHashMap::new));
        return result;
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public Object runSynchronized(ThrowingSupplier task) throws Throwable {
    synchronized (lock) {
      return task.get();
    }
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
