/*
 * Runs restore batches on a fixed pool of two threads fed by an unbounded queue. Batch tasks
 * report back through the package-visible executor, success and failure fields, so a failure in
 * any task shows up in wasSuccessful and getFailure. Callers submit batches, then call
 * awaitCompletion, then read the outcome; close stops the pool at once if it has not finished.
 */
package app.restore.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import app.collection.history.ui.ConflictResolution;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import t3.utils.findquery.ToolContext;

/**
 * Create an executor and initialize with batches of entries
 * to insert them into the source data collection.
 */
public class RestoreWriter implements AutoCloseable {

    final ExecutorService executor;

    private final ToolContext client;
    private final Connection3 connection;
    private final String database;
    private final String collectionName;
    /**
     * Shared with the executor as its work queue, so submit can read its size for throttling.
     */
    private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

    final AtomicBoolean success = new AtomicBoolean(true);
    final AtomicReference failure = new AtomicReference();

    public RestoreWriter(final ToolContext client,
                         final Connection3 connection,
                         final String database,
                         final String collectionName) {
        this.client = client;
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.executor = new ThreadPoolExecutor(2, 2,
                0L, TimeUnit.MILLISECONDS,
                queue, NamedThread.threadFactory(RestoreWriter.class.getSimpleName()),
                new ThreadPoolExecutor.AbortPolicy());
    }

    public boolean wasSuccessful() {
        return success.get();
    }

    public boolean submit(final List entries,
                          final ConflictResolution conflictMode) {
        // With more than two batches waiting, the caller pauses once for up to two seconds and
        // then submits anyway; an interrupt ends the pause early.
        if (queue.size() > 2)
        {
            final long sleepNanos = TimeUnit.SECONDS.toNanos(2);
            LockSupport.parkNanos(sleepNanos);
        }
        try {
            if ((entries == null) || entries.isEmpty()) {
                throw new IllegalArgumentException("Documents list is null or empty");
            }
            // The list is copied so the caller can reuse its own list for the next group.
            executor.execute(new RestoreBatchTask(this, client, connection, database, collectionName, new ArrayList(entries), conflictMode));
            return true;
        } catch (Exception e) {
            Logger.error(e);
            // Covers an empty list and a rejection after the pool was shut down; compareAndSet
            // keeps a failure recorded earlier instead of replacing it.
            failure.compareAndSet(null, e);
            return false;
        }
    }

    @Override
    public void close() {
        try {
            // shutdownNow interrupts running batches and drops queued ones; after awaitCompletion
            // the pool is normally terminated already.
            if (!executor.isTerminated()) {
                executor.shutdownNow();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public boolean awaitCompletion() throws InterruptedException {
        executor.shutdown();
        return executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    public Throwable getFailure() {
        return (Throwable) failure.get();
    }
}
