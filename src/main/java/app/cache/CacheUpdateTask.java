/*
 * Timer job that copies the notifier's pending changes and passes the copy to every listener. It
 * then removes the entries it delivered. Copying under the notifier's lock lets listeners run
 * without holding it. A listener that throws is logged, and the remaining listeners still run.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class CacheUpdateTask extends TimerTask {
  final CacheUpdateNotifier notifier;

  CacheUpdateTask(final CacheUpdateNotifier notifier) {
    this.notifier = notifier;
  }

  @Override
  public void run() {
    Map<Object, CacheItemChange> changedEntries;

    synchronized (notifier) {
      changedEntries = new LinkedHashMap<>(notifier.pendingChanges);
    }

    if (changedEntries.isEmpty()) {
      return;
    }

    notifier.listeners.forEach(listener -> {
      try {
        listener.cacheItemsUpdated(changedEntries);
      } catch (final Exception exception) {
        Logger.error(exception);
      }
    });

    // An entry is removed only if it still holds the delivered change, so a change queued during
    // delivery (for example DELETED replacing CHANGED) stays for the next run.
    synchronized (notifier) {
      changedEntries.forEach((key, value) -> {
        if (notifier.pendingChanges.get(key) == value) {
          notifier.pendingChanges.remove(key);
        }
      });
    }
  }
}
