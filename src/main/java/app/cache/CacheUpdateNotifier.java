/*
 * Collects pending cache changes keyed by the changed item and hands them to a timer task that
 * delivers them to the registered listeners in batches. queueChange and the task both lock on this
 * notifier instance.
 */
package app.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CacheUpdateNotifier {
  /**
   * A second change queued for the same item replaces the first but keeps that item's original
   * position in the order.
   */
  final Map<Object, CacheItemChange> pendingChanges = new LinkedHashMap<>();
  final List<CacheUpdateListener> listeners = new ArrayList<>();
  /**
   * Daemon timer, so it does not keep the JVM running.
   */
  private final Timer timer = new Timer(true);

  public void addCacheUpdatedListener(final CacheUpdateListener listener) {
    listeners.add(listener);
  }

  public void removeCacheUpdatedListener(final CacheUpdateListener listener) {
    listeners.remove(listener);
  }

  public void queueChange(final Object object, final CacheItemChange change) {
    synchronized (this) {
      pendingChanges.put(object, change);
    }
  }

  public void startTimer() {
    // First run after 500 ms, then every 500 ms; each call schedules one more task on the same
    // timer.
    timer.schedule(new CacheUpdateTask(this), 500, 500);
  }
}
