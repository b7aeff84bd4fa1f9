/*
 * Starts and records history captures of the documents matched by a delete or update.
 * captureIfEnabled decides from the connection's history settings and an optional override whether
 * to capture, then calls capture. capture stamps the request, picks an UpdateConverter by action
 * and update type, and runs a CaptureTask on a new named thread, returning the future the task
 * completes. After the database operation, reportDelete, reportUpdate or reportBatch combine the
 * driver's modified counts with the CaptureResult into an OperationRecord and store it
 * asynchronously on the cached thread pool.
 */
package app.capture;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.tasks.ThreadPools;
import app.history.ThrowingRunnable;
import app.collection.history.ui.CollectionHistoryHelper;
import app.sync.changelog.OperationRecord;
import app.db.sqlite.DatabaseNameBuilder;
import t3.store.client.CollectionStore;
import update.convert.JsonBytesConverter;
import update.convert.UnsetUpdateConverter;
import update.convert.SetUpdateConverter;
import update.convert.RenameUpdateConverter;
import update.convert.PushUpdateConverter;
import update.convert.ArrayUpdateConverter;
import update.convert.SetUnsetUpdateConverter;
import update.convert.DiffUpdateConverter;
import update.convert.UpdateDispatcher;

public class DataCapture {

    /**
     * Set once by capture; a non-null value marks this instance as used, so each DataCapture runs
     * at most one capture.
     */
    private NamedThread runner;

    /**
     * An invalid request yields a failed future, while a second call on the same instance, a
     * missing update type or an unsupported type throws instead.
     */
    public CompletableFuture<CaptureResult> capture(CaptureRequest determinedRequest){

        // A request that failed validation in the builder is an InvalidCaptureRequest and yields a
        // failed future here instead of throwing.
        if (!determinedRequest.isCapturing()){
            return CompletableFuture
                    .failedFuture(new RuntimeException("Capture not started -> execution context is not ready"));
        }

        if (runner != null){
            throw new RuntimeException("This thread is not supposed to be called several times.");
        }

        // The hook is registered before the type checks below, so a call that throws there leaves
        // a hook whose interruptRunning finds runner null and does nothing.
        AppInfo.addLowPriorityShutdownHook(() -> {
            interruptRunning();
        });

        // If the builder already set an id, withId keeps it and this fresh one is dropped; time
        // and future are always replaced.
        CaptureId id = new CaptureId();
        LocalDateTime time = LocalDateTime.now();
        CompletableFuture<CaptureResult> future = new CompletableFuture<CaptureResult>();

        CaptureRequest request = determinedRequest
                .withId(id)
                .withTime(time)
                .withFuture(future);

        CaptureTask task;
        // A delete always uses JsonBytesConverter, while an update needs an update type and maps
        // each UpdateType constant to one converter, e.g. FieldRename to RenameUpdateConverter;
        // NotSupported reaches the final else.
        if (request.getEventType() == ActionType.Delete){
            task = new CaptureTask(request, new JsonBytesConverter(request));
        } else if (request.getEventType() == ActionType.Update){
            UpdateType updateType = request.getUpdateType()
                    .orElseThrow(() -> new RuntimeException("Missing update type"));

            if (updateType == UpdateType.FieldRemove){
                task = new CaptureTask(request, new UnsetUpdateConverter(request));
            } else if (updateType == UpdateType.FieldUpdate){
                task = new CaptureTask(request, new SetUpdateConverter(request));
            } else if (updateType == UpdateType.FieldRename){
                task = new CaptureTask(request, new RenameUpdateConverter(request));
            } else if (updateType == UpdateType.ArrayFieldInsert){
                task = new CaptureTask(request, new PushUpdateConverter(request));
            } else if (updateType == UpdateType.ArrayFieldRemove){
                task = new CaptureTask(request, new ArrayUpdateConverter(request));
            } else if (updateType == UpdateType.ArrayFieldRename){
                task = new CaptureTask(request, new SetUnsetUpdateConverter(request));
            } else if (updateType == UpdateType.Some){
                task = new CaptureTask(request, new DiffUpdateConverter(request));
            } else if (updateType == UpdateType.SomeQuery){
                task = new CaptureTask(request, new UpdateDispatcher(request));
            } else {
                throw new RuntimeException("Not supported update type: " + updateType);
            }
        }
        else {
            throw new RuntimeException("Not supported action type: " + request.getEventType());
        }

        // The future is returned at once and is completed from this new thread when the
        // CaptureTask finishes.
        runner = new NamedThread(task, DataCapture.class.getSimpleName());
        runner.start();

        return future;
    }

    private void interruptRunning() {
        if (runner != null) {
            runner.interrupt();
        }
    }

    /**
     * Capture is considered only when history is enabled for the connection, recording is on, the
     * request is not read-only and the collection should be prompted. Returns a future of
     * Optional<CaptureResult> that is empty when nothing was captured.
     */
    public static CompletableFuture captureIfEnabled(CaptureRequest request, Optional<CaptureFlags> maybeFlags){
        Connection3 connection = request.getConnection();
        String database = request.getDatabaseName();
        String collection = request.getCollectionName();

        boolean historyEnabledForConnection = CollectionHistoryHelper.isHistoryEnabledForConnection(connection);
        boolean shouldPrompt = CollectionHistoryHelper
                .shouldPromptForConnection(connection, database, collection);
        boolean isRecordingOn = CollectionHistoryHelper.isRecordingOn(connection);

        boolean isRecordingUpdates =
                CollectionHistoryHelper.isRecordingUpdates(connection) &&
                        request.getEventType() == ActionType.Update;

        boolean isRecordingDeletes =
                CollectionHistoryHelper.isRecordingDeletes(connection) &&
                        request.getEventType() == ActionType.Delete;

        boolean isReadOnly = request.isReadOnly();

        if (historyEnabledForConnection && isRecordingOn && !isReadOnly && shouldPrompt){
            // an explicit override in the flags takes precedence over the connection settings
            boolean enabled = maybeFlags
                    .flatMap(flags -> flags.getOverride())
                    .orElse(isRecordingUpdates || isRecordingDeletes);

            if(enabled){
                // A fresh instance per call keeps capture's single-use check from tripping.
                return new DataCapture()
                        .capture(request)
                        .handle((result, error) -> {
                            if (error == null) {
                                Logger.info("[DATA CAPTURE] Submitted for storing: " +
                                        result.getSubmitted() + ", processed: " +
                                        result.getProcessed()
                                );
                                return Optional.of(result);
                            } else {
                                Logger.error("[DATA CAPTURE] " + error);
                                return Optional.of(new CaptureResult(error));
                            }
                        });
            } else {
                return CompletableFuture.completedFuture(Optional.empty());
            }
        } else {
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }

    public static void reportDelete(CaptureRequest request, CaptureResult result, DeleteResult deleteResult) {
        reportCounts(request, result, deleteResult.getDeletedCount());
    }

    public static void reportUpdate(CaptureRequest request, CaptureResult result, UpdateResult updateResult) {
        reportCounts(request, result, updateResult.getModifiedCount());
    }

    /**
     * A zero count wins over an error: count 0 with an error gives "modified_nothing", while count
     * 3 with an error gives "failure".
     */
    private static void reportCounts(CaptureRequest request, CaptureResult result, long count) {
        Connection3 connection = request.getConnection();
        String collection = request.getCollectionName();
        String database = request.getDatabaseName();
        CaptureId id = request.getId();
        LocalDateTime start = request.getTime();
        ActionType actionType = request.getEventType();

        String operationStatus = "";
        if (count == 0) {
            operationStatus = "modified_nothing";
        } else if (result.hasError()) {
            operationStatus = "failure";
        } else {
            operationStatus = "success";
        }

        int submitted = (int) result.getProcessed();
        long processed = result.getSkipped();

        OperationRecord record =
                new OperationRecord(id, start, submitted, processed, actionType, operationStatus);

        // The store write runs on ThreadPools.cachedPool and the caller does not wait; handle logs
        // the cause of any failure and swallows it.
        CompletableFuture.runAsync(ThrowingRunnable.asRunnable(()-> {
                            DatabaseNameBuilder nameBuilder = new DatabaseNameBuilder(connection, database);
                            CollectionStore store = new CollectionStore(nameBuilder);
                            store.updateRecord(collection, record);
                        }), ThreadPools.cachedPool)
                .handle((result2, error2)-> {
                    if (error2 != null){
                        Logger.error(error2.getCause());
                    }
                    return null;
                });
    }

    /**
     * Writes one record for a batch only when every capture produced a result; e.g. results
     * [present, empty] record nothing. The id, time, action and target come from the first
     * request, so collectedRequests must be non-empty whenever collectedResult is.
     */
    public static void reportBatch(List<CaptureRequest> collectedRequests,
                                   List<Optional<CaptureResult>> collectedResult,
                                   List<UpdateResult> updateResults) {

        if (!collectedResult.isEmpty() &&
                collectedResult.stream().allMatch(result -> result.isPresent())
        ){
            List<CaptureResult> results = collectedResult.stream().map(Optional::get).toList();

            CaptureRequest request = collectedRequests.get(0);

            Connection3 connection = request.getConnection();
            String collection = request.getCollectionName();
            String database = request.getDatabaseName();
            CaptureId id = request.getId();
            LocalDateTime start = request.getTime();
            ActionType actionType = request.getEventType();

            // reduce yields empty when there are no update results, so orElse makes the modified
            // count 0 and the status "modified_nothing".
            long modifiedCount = updateResults.stream()
                    .map(result -> result.getModifiedCount())
                    .reduce((x, y) -> Long.sum(x, y))
                    .orElse(0l);

            long submitted = 0;
            long processed = 0;

            for (CaptureResult result: results) {
                submitted += result.getProcessed();
                processed += result.getSkipped();
            }

            String operationStatus = "";
            // After the zero check, one error result among the batch makes the whole record a
            // failure.
            if (modifiedCount == 0) {
                operationStatus = "modified_nothing";
            } else if (results.stream().noneMatch(result -> result.hasError())) {
                operationStatus = "success";
            } else {
                operationStatus = "failure";
            }

            OperationRecord record =
                    new OperationRecord(id, start, (int) submitted, processed, actionType, operationStatus);

            CompletableFuture.runAsync(ThrowingRunnable.asRunnable(()-> {
                DatabaseNameBuilder nameBuilder = new DatabaseNameBuilder(connection, database);
                CollectionStore store = new CollectionStore(nameBuilder);
                store.updateRecord(collection, record);
            }), ThreadPools.cachedPool)
                    .handle((result2, error2)-> {
                        if (error2 != null){
                            Logger.error(error2.getCause());
                        }
                        return null;
                    });
        }
    }
}
