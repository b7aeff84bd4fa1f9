package t3.utils.request;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Tracks a series of requests, where only the most-recently-started one is the
 * "live" request. A request that completes after a newer one was started is
 * reported as superseded.
 */
public class RequestTracker {
    /**
     * Insertion order matters: the last key is treated as the latest request, which holds because
     * ids are inserted in increasing order.
     */
    private final Map pending =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map startTimes = new ConcurrentHashMap<>();
    private final LatencyWindow latencies = new LatencyWindow();

    /**
     * Registers a new request and returns its id.
     */
    public long startRequest() {
        long id = RequestIds.INSTANCE.next();
        SettableFuture future = SettableFuture.create();
        pending.put(id, future);
        startTimes.put(id, Instant.now());
        Logger.debug("initiating request");
        return id;
    }

    /**
     * Completes the request normally with {@code result}.
     *
     * @return {@code true} if this is still the most recent request;
     *         {@code false} if it has been superseded by a newer request.
     */
    public boolean complete(long requestId, Object result) {
        return completeRequest(requestId, result, null);
    }

    /**
     * Completes the request with {@code error}.
     *
     * @return {@code true} if this is still the most recent request;
     *         {@code false} if it has been superseded by a newer request.
     */
    public boolean fail(long requestId, Throwable error) {
        return completeRequest(requestId, null, error);
    }

    private boolean completeRequest(long requestId, Object result, Throwable error) {
        Logger.debug("request is completed");
        SettableFuture future = (SettableFuture) pending.get(requestId);
        // Recency is checked before the future is completed and before pruning, so a request can
        // still count as latest even if done.
        boolean isMostRecent = isMostRecent(requestId);
        if (isMostRecent) {
            Logger.debug("request is the most recent");
        } else {
            Logger.debug("request has been superseded");
        }

        // Removes the start time even when none was recorded, so a second completion of the same
        // id adds no sample.
        recordLatency(requestId);

        if (future != null && error != null) {
            // The future comes from the pending map; an id not registered or already pruned gives
            // null here.
            future.setException(error);
        } else if (future != null) {
            future.set(result);
        }

        // Pruning follows completion so the just-finished future counts as done.
        pruneCompleted();
        return isMostRecent;
    }

    /**
     * Walks from newest to oldest; everything up to and including the first done request is kept,
     * and only done requests older than it are removed, so the latest done request stays
     * available.
     */
    private void pruneCompleted() {
        synchronized (pending) {
            List completedTasks = new ArrayList<>(pending.keySet());
            Collections.reverse(completedTasks);
            Iterator iterator = completedTasks.iterator();

            // move on until we find a task that completed
            while (iterator.hasNext()) {
                Long taskId = (Long) iterator.next();
                SettableFuture task =
                        (SettableFuture) pending.get(taskId);
                if (task.isDone()) {
                    break;
                }
            }

            // remove all older tasks that are done
            while (iterator.hasNext()) {
                Long taskId = (Long) iterator.next();
                SettableFuture task =
                        (SettableFuture) pending.get(taskId);
                if (task.isDone()) {
                    pending.remove(taskId);
                }
            }
        }
    }

    /**
     * @return the future of the most-recently-started request, or {@code null}
     *         if there is none.
     */
    public ListenableFuture latestFuture() {
        synchronized (pending) {
            if (pending.isEmpty()) {
                return null;
            }
            // Both lookups happen under the same lock, so the latest id cannot be pruned in
            // between.
            return (ListenableFuture) pending.get(latestId());
        }
    }

    private Long latestId() {
        synchronized (pending) {
            if (pending.isEmpty()) {
                return null;
            }
            // Copies the keys to reach the last one; cost grows with the number of pending
            // requests.
            return (Long) new LinkedList<>(pending.keySet()).getLast();
        }
    }

    private boolean isMostRecent(Long taskId) {
        assert !pending.isEmpty();
        Long latestId = latestId();
        return latestId != null && latestId.equals(taskId);
    }

    private void recordLatency(long id) {
        Instant startTime = (Instant) startTimes.get(id);
        if (startTime != null) {
            // Latency is truncated to int milliseconds when stored.
            long millis = Duration.between(startTime, Instant.now()).toMillis();
            latencies.addSample((int) millis);
        }
        startTimes.remove(id);
    }

    /**
     * @return the average request latency in milliseconds, discarding outliers,
     * or -1 if there are no recorded latencies.
     */
    public int averageLatency() {
        return latencies.trimmedAverage();
    }

}
