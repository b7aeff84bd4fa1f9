/*
 * Daemon worker that takes a StorageExecutor's queued batches one at a time, runs each StorageTask
 * against the store and completes its future with per-batch ExecutionStats. Before the loop it
 * writes a "begin" operation record, and when it stops or fails it updates that record with the
 * running totals and a final status. It shares the queue, backoffMs and actionType with its
 * executor, and lowers backoffMs while idle so submitters park for less time. requestStop takes
 * effect only once a poll comes back empty; an interrupt fails the current batch and every queued
 * one.
 */
package app.storage.executor;

import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.capture.CaptureId;
import app.sync.changelog.ChangeContent;
import app.sync.changelog.OperationRecord;
import app.utils.InterruptedTaskException;
import t3.store.client.CollectionStore;

class ExecutorThread extends Thread {
    private final String tableName;
    private final LocalDateTime time;
    /**
     * Volatile so a stop requested from another thread is seen by the polling loop.
     */
    private volatile boolean stopRequested = false;
    private final CaptureId actionId;
    private final CollectionStore store;
    final StorageExecutor executor;

    public ExecutorThread(StorageExecutor executor, String name, String tableName, LocalDateTime time, CaptureId actionId,
                          CollectionStore store) {
        super(name);
        this.executor = executor;
        setDaemon(true);
        this.tableName = tableName;
        this.time = time;
        this.actionId = actionId;
        this.store = store;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void awaitCompletion() throws InterruptedException {
        join();
    }

    @Override
    public void run() {
        try {
            StorageExecutor.ACTIVE_TASKS.register(tableName, actionId);

            int count = 0; long totalLength = 0;
            int idleCycles = 0;
            StorageTask assignment;

            // mark start by storing an empty summary
            store.storeRecord(tableName, new OperationRecord(actionId, time, 0, 0, executor.actionType, "begin"));

            while (true) {
                // Waits at most 100 ms, so stopRequested is rechecked about ten times a second; an
                // interrupt during this wait throws InterruptedException straight to the outer
                // catch.
                assignment = (StorageTask) executor.queue.poll(100, TimeUnit.MILLISECONDS);
                if (assignment == null) {
                    if(stopRequested) break;
                    // idleCycles is reset only here, so every seventh empty poll halves the shared
                    // back-off, never below 100 ms: 2000 becomes 1000, 500, 250, 125, then stays
                    // at 100.
                    if (idleCycles > 5) {
                        idleCycles = 0;
                        int msWaitingPeriod = Math.max(100, executor.backoffMs.get() / 2);
                        executor.backoffMs.set(msWaitingPeriod);
                        Logger.info("[S3TStorageExecutor] thread_submitter_waiting_period_ms = " + msWaitingPeriod);
                    } else idleCycles++;
                    continue;
                } else if (currentThread().isInterrupted()) {
                    // This batch and whatever remains in the queue are failed, and the summary is marked failed.
                    assignment.future.completeExceptionally(new InterruptedTaskException());
                    StorageTask pending;
                    // The non-blocking poll fails every task still queued, so no submitter is left
                    // waiting on a future that would never complete.
                    while ((pending = (StorageTask) executor.queue.poll()) != null) {
                        pending.future.completeExceptionally(new InterruptedTaskException());
                    }
                    store.updateRecord(tableName, new OperationRecord(actionId, time, count, totalLength, executor.actionType, "capture_failure"));
                    // Leaves through the outer InterruptedException catch, which rethrows for the
                    // uncaught handler.
                    throw new InterruptedException();
                }
                // Process the document
                try {
                    int size = assignment.documents.size();
                    // execute returns the affected row count, which feeds the running count; size
                    // is the number of documents in the batch.
                    int rows = assignment.execute();

                    // Every document must be a ChangeContent, or a ClassCastException fails the batch.
                    long responseLength = ((java.util.List<?>) assignment.documents).stream()
                            .mapToLong(c -> ((ChangeContent) c).getLength())
                            .sum();
                    count += rows; totalLength += responseLength;
                    assignment.future.complete(new ExecutionStats(size, rows, responseLength));
                } catch (Exception e) {
                    assignment.future.completeExceptionally(e);
                    OperationRecord record = new OperationRecord(actionId, time, count, totalLength, executor.actionType, "capture_failure");
                    store.updateRecord(tableName, record);
                    // Rethrown after the failure is recorded, so the worker ends and the uncaught
                    // handler marks the executor failed.
                    throw e;
                }
            }
            // update the execution summary
            String operationStatus = (count == 0) ? "captured_nothing" : "capture_success";
            OperationRecord record = new OperationRecord(actionId, time, count, totalLength, executor.actionType, operationStatus);
            int invalidUpdateCount = store.updateRecord(tableName, record);
            // The begin record must be updated exactly once; any other count ends the worker as a
            // failure.
            if (invalidUpdateCount != 1) throw new RuntimeException("Didn't manage to update Document summary");

        } catch (InterruptedException e) {
            Logger.error(e);
            // Restores the interrupt flag; the RuntimeException then escapes run and reaches
            // UncaughtHandler, which sets failure and stopping.
            currentThread().interrupt();
            throw new RuntimeException(new InterruptedTaskException());
        } catch (Exception e) {
            Logger.error(e);
            currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            // Runs on every exit path and removes every registry key with this actionId.
            StorageExecutor.ACTIVE_TASKS.unregister(actionId);
        }
    }

}
