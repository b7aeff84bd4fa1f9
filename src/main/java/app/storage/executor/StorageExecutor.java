/*
 * Runs a single worker thread that writes batches of change documents into one store table: submit
 * wraps each batch in a DeleteTask or UpdateTask, queues it and returns a future that the
 * ExecutorThread completes. Calls go in order: construct, start (which empties the table and its
 * records first), submit batches, then signalStop or stop, and awaitTermination. A static
 * ActiveTaskRegistry shared by all executors tracks which tables and capture ids have a running
 * worker. Worker failures surface through failure, hasFailed and getFailure.
 */
package app.storage.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.db.sqlite.DatabaseNameBuilder;
import app.storage.executor.exception.RejectedTaskException;
import app.storage.executor.exception.StorageException;
import app.utils.connman.Connection3;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;

public class StorageExecutor implements AutoCloseable {


    /**
     * Milliseconds a submitter parks when the queue is backed up; starts at 2000 and in this code
     * only the idle worker lowers it.
     */
    final AtomicInteger backoffMs = new AtomicInteger(2000);
    static final ActiveTaskRegistry ACTIVE_TASKS = new ActiveTaskRegistry();

    final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    private final ExecutorThread worker;
    private final CollectionStore store;
    private final String tableName;
    final ActionType actionType;
    volatile Throwable failure;
    volatile boolean stopping = false;

    public StorageExecutor(Connection3 connection3, String databaseName, String tableName, CaptureId actionId,
                           LocalDateTime time, ActionType actionType) throws StoreException {
        this.tableName = tableName;
        this.actionType = actionType;
        DatabaseNameBuilder storeBuilder = new DatabaseNameBuilder(connection3, databaseName);

        store = new CollectionStore(storeBuilder);
        store.registerName(tableName);
        String workerName = "3T::" + ExecutorThread.class.getSimpleName();
        worker = new ExecutorThread(this, workerName, tableName, time, actionId, store);
        worker.setUncaughtExceptionHandler(new UncaughtHandler(this));
    }

    /**
     * Must run once, before batches are processed: the table and its records are emptied, and only
     * then does the worker start.
     */
    public void start() throws StorageException {
        try {
            store.dropCollection(tableName);
            store.clearRecords(tableName);
        } catch (StoreException e) {
            Logger.error(e);
            throw new StorageException(e);
        }
        worker.start();
    }
    public void awaitTermination() throws InterruptedException {
        worker.awaitCompletion();
    }

    /**
     * Lets the worker finish once the queue is empty but, unlike stop, keeps accepting new
     * batches.
     */
    public void signalStop() {
        worker.requestStop();
    }

    public boolean hasFailed() {
        return failure != null;
    }

    public void stop() {
        stopping = true;
        worker.requestStop();
    }

    /**
     * The worker reacts on its next dequeued batch by failing it and all queued ones, or at once
     * if it is waiting in poll.
     */
    public void interruptWorker() {
        stopping = true;
        worker.interrupt();
    }

    @Override
    public void close() {
        try {
            stop();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @SuppressWarnings("unchecked")
    public CompletableFuture submit(List documents) throws StorageException {
        if (stopping) throw new RejectedTaskException("No assignments accepted");
        // Throttles the producer: with two or more batches waiting, the caller parks for the
        // current backoffMs, 2000 ms at first.
        if (queue.size() > 1) LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(backoffMs.get()));

        try {
            // Bad input and an unsupported action type come back as an already-failed future, not
            // a thrown exception; only a stopping executor makes submit throw.
            if (documents == null || documents.isEmpty()) throw new StorageException("Documents list is null or empty");
            CompletableFuture<ExecutionStats> future = new CompletableFuture<>();

            if (actionType == ActionType.Delete)
                queue.add(new DeleteTask(tableName, store, documents, future));
            else if (actionType == ActionType.Update)
                queue.add(new UpdateTask(tableName, store, documents, future));
            else throw new RuntimeException("Unsupported action type: " + actionType);
            return future;
        } catch (Exception e) {
            Logger.error(e);
            return CompletableFuture.failedFuture(e);
        }
    }

    public Throwable getFailure() {
        return failure;
    }

    public static boolean isActive(CaptureId actionId) {
        return ACTIVE_TASKS.isActive(actionId);
    }

    public static boolean isTableActive(String tableName) {
        return ACTIVE_TASKS.isTableActive(tableName);
    }
}
