/*
 * Drives restore jobs for the history tab through one RestoreJob bound to a tool context,
 * connection and destination collection. Callers may store an InsertionContext first and later
 * call insertFromContext, which takes the capture and action type from it. Each start replaces
 * pendingFuture, which isInProgress checks. The running flag is only read and written through its
 * accessors.
 */
package app.collection.history.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.restore.model.IdSet;
import app.restore.task.RestoreJob;
import app.utils.connman.Connection3;
import t3.utils.findquery.ToolContext;

class DocumentInsertionController {
    final CollectionHistoryTab tab;
    private final RestoreJob executor;
    /**
     * Holds the InsertionContext that insertFromContext reads; it stays null until setContext is
     * called.
     */
    private final AtomicReference context;
    private final AtomicBoolean running;
    /**
     * Future of the most recently started restore; each insert method overwrites it.
     */
    private CompletableFuture pendingFuture;

    public DocumentInsertionController(CollectionHistoryTab tab, ToolContext toolContext, Connection3 connection3,
            String destinationCollectionName) {
        this.tab = tab;
        context = new AtomicReference<>();
        running = new AtomicBoolean(false);
        this.executor = new RestoreJob(toolContext, connection3, destinationCollectionName);
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setRunning(boolean running) {
        this.running.set(running);
    }

    /**
     * For APPLY_TO_ALL the chosen ids go into one of three startRestore slots by conflict
     * resolution; ONE_BY_ONE sorts the user's marks into them.
     */
    public CompletableFuture insertDocuments(ActionType action, CaptureId restoreToRevisionId,
            ApplyMode applyMode, ConflictResolution conflictResolution,
            IdSet onlyTheseIds, IdSet idsToSkip, IdSet conflictedIds) {
        // Unsupported conflict resolutions and apply modes yield a failed future instead of
        // throwing, so callers see the error through the future.
        if (applyMode == ApplyMode.APPLY_TO_ALL) {
            if (conflictResolution == ConflictResolution.SKIP_CONFLICTED_DOCUMENTS) {
                pendingFuture = executor.startRestore(tab.collectionName, IdSet.create(), onlyTheseIds, IdSet.create(),
                        restoreToRevisionId, action);
            } else if (conflictResolution == ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS) {
                pendingFuture = executor.startRestore(tab.collectionName, onlyTheseIds, IdSet.create(), IdSet.create(),
                        restoreToRevisionId, action);
            } else if (conflictResolution == ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS) {
                pendingFuture = executor.startRestore(tab.collectionName, IdSet.create(), IdSet.create(), onlyTheseIds,
                        restoreToRevisionId, action);
            } else {
                pendingFuture = CompletableFuture.failedFuture(
                        new RuntimeException("Not supported insertionModeForId : " + conflictResolution));
            }
        } else if (applyMode == ApplyMode.ONE_BY_ONE) {
            // The dialog marks Overwrite on the right side only (idsToSkip), Insert as new on the
            // left side only (conflictedIds) and Skip on both; every other conflicted id is skipped.
            IdSet overwriteIds = IdSet.create();
            IdSet insertIds = IdSet.create();
            // Example: idsToSkip {a,b} and conflictedIds {b,c} give overwriteIds {a} and insertIds
            // {c}; b, marked on both sides, goes to neither set and is skipped.
            idsToSkip.forEach(id -> { if (!conflictedIds.containsId(id)) overwriteIds.addId(id); });
            conflictedIds.forEach(id -> { if (!idsToSkip.containsId(id)) insertIds.addId(id); });
            pendingFuture = executor.startRestore(tab.collectionName, overwriteIds, onlyTheseIds, insertIds,
                    restoreToRevisionId, action);
        } else {
            pendingFuture = CompletableFuture
                    .failedFuture(new RuntimeException("Not supported DocumentsInsertionMode : " + applyMode));
        }

        return pendingFuture;
    }

    /**
     * Starts a restore to the given capture with all three id sets empty.
     */
    public CompletableFuture insertAll(CaptureId captureId, ActionType captureType) {
        pendingFuture = executor.startRestore(tab.collectionName, IdSet.create(), IdSet.create(), IdSet.create(),
                captureId, captureType);
        return pendingFuture;
    }

    /**
     * Requires setContext to have been called; with no context the casted get() is null and
     * dereferencing it throws NullPointerException.
     */
    public CompletableFuture insertFromContext(ApplyMode applyMode, ConflictResolution conflictResolution,
            IdSet onlyTheseIds, IdSet idsToSkip, IdSet conflictedIds) {
        pendingFuture = insertDocuments(
                ((InsertionContext) context.get()).action,
                ((InsertionContext) context.get()).target,
                applyMode, conflictResolution, onlyTheseIds, idsToSkip, conflictedIds);
        return pendingFuture;
    }

    public void cancel() {
        executor.cancel();
    }

    public void setContext(InsertionContext context) {
        this.context.set(context);
    }

    public InsertionContext getContext() {
        return (InsertionContext) context.get();
    }

    /**
     * True only while the last started restore's future exists and has not completed, failed or
     * been cancelled.
     */
    public boolean isInProgress() {
        return pendingFuture != null && !pendingFuture.isDone();
    }

}
