/*
 * Caches a reference per capture id and returns it only within 60 seconds of storing it. Every
 * read and write goes through the entriesByKey map under one lock. Expiry is lazy: lookup drops a
 * stale entry when it finds one, and an entry that is not looked up again stays until clear().
 */
package app.collection.history.ui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import app.capture.CaptureId;
import app.task.TaskContext;

/**
 * Keeps records by capture id; a record is only returned for one minute
 * after it was stored.
 */
final class ExpiringCache extends LinkedHashMap {
    private final Object lock = new Object();
    private final HashMap entriesByKey = new HashMap<>();
    private final long ttlMillis = 60000;

    public void put(TaskContext context) {
        synchronized (lock) {
            entriesByKey.put(context.getTarget(),new HistoryRecord(this, context,System.currentTimeMillis()));
        }
    }

    public Optional lookup(CaptureId captureId) {
        synchronized (lock) {
            HistoryRecord record = (HistoryRecord) entriesByKey.get(captureId);
            // For example, a record stored at t=1000 ms is returned by a lookup at 60999 ms. At
            // 61000 ms its age is no longer below 60000, so it is removed and the lookup returns
            // empty.
            if (record != null && System.currentTimeMillis() - record.timestamp < ttlMillis) {
                return Optional.ofNullable(record.collectionRef);
            }
            if (record != null) {
                entriesByKey.remove(captureId);
            }
            return Optional.empty();
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            entriesByKey.clear();
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        long ts = ((HistoryRecord) entry.getValue()).timestamp;
        return size() > 10 || (System.currentTimeMillis() - ts) > ttlMillis;
    }
}
