/*
 * Runs on DataCapture's runner thread and streams the documents matched by the request through a
 * DocumentCursor in batches of 1000. Each batch is converted by the UpdateConverter and submitted
 * to a StorageExecutor. Counts from each batch's ExecutionStats are added into atomic counters,
 * and the request's future is completed with either those totals or an error.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.storage.executor.StorageExecutor;
import app.utils.InterruptedTaskException;
import app.utils.connman.Connection3;
import update.convert.UpdateConverter;

class CaptureTask implements Runnable {

    private final CaptureRequest request;
    private final UpdateConverter converter;

    public CaptureTask(CaptureRequest request, UpdateConverter converter){
        this.request = request;
        this.converter = converter;
    }

    @Override
    public void run() {

        try {
            Connection3 connection = request.getConnection();
            String database = request.getDatabaseName();
            String collection = request.getCollectionName();

            ActionType actionType = request.getEventType();

            CaptureId id = request.getId();
            LocalDateTime start = request.getTime();

            AtomicLong submittedCount = new AtomicLong(0);
            AtomicLong processedCount = new AtomicLong(0);
            AtomicLong skippedCount = new AtomicLong(0);

            try (StorageExecutor worker = new StorageExecutor(connection, database, collection, id, start, actionType)){
                AtomicReference<Throwable> cursorException = new AtomicReference<>();

                try (DocumentCursor cursor = new DocumentCursor(request)){
                    // The worker starts only when the cursor has something, so an empty match
                    // skips start, signalStop and awaitTermination altogether.
                    if (cursor.hasNext()){
                        worker.start(); // worker is started only if the cursor has next
                        while (cursor.hasNext()){
                            // Interruption, such as from the shutdown hook DataCapture registers,
                            // stops the worker and completes the future with an
                            // InterruptedTaskException result; returning here still closes the
                            // cursor and worker through try-with-resources.
                            if (Thread.currentThread().isInterrupted()){
                                worker.interruptWorker();
                                request.getFuture()
                                        .complete(new CaptureResult(new InterruptedTaskException()));
                                return;
                            }

                            List<Document> batch = cursor.nextBatch(1000);

                            // The thenAccept callback may run on whichever thread completes the
                            // submitted future, hence the atomic counters.
                            try {
                                ((java.util.concurrent.CompletableFuture<app.storage.executor.ExecutionStats>) worker.submit(converter.convert(batch)))
                                        .thenAccept(result -> {
                                            submittedCount.updateAndGet(x -> x + result.getDocumentCount());
                                            processedCount.updateAndGet(x -> x + result.getRowsAffected());
                                            skippedCount.updateAndGet(x -> x + result.getTotalLength());
                                        });

                            } catch (Exception e){
                                Logger.error(e);
                                // Stopping the cursor makes hasNext false so the loop ends, and
                                // the exception is kept for the result check after the cursor
                                // closes.
                                cursor.stop();

                                worker.stop();
                                cursorException.set(e);
                            }
                        }

                        // Placed after the loop so the counters are read below only once
                        // awaitTermination has returned.
                        worker.signalStop();
                        worker.awaitTermination();
                    }

                }

                // A loop exception takes precedence over a worker failure, and a worker failure
                // whose cause is an InterruptedTaskException is reported with that cause
                // unwrapped.
                if (cursorException.get() != null){
                    Logger.error(cursorException.get());
                    request.getFuture().complete(new CaptureResult(cursorException.get()));

                } else if (worker.hasFailed()) {
                    Logger.error(worker.getFailure());

                    Throwable cause = worker.getFailure();
                    if (cause.getCause() instanceof InterruptedTaskException){
                        request.getFuture().complete(new CaptureResult(cause.getCause()));
                    } else{
                        request.getFuture().complete(new CaptureResult(cause));
                    }

                } else {
                    request.getFuture()
                            .complete(new CaptureResult(submittedCount.get(), processedCount.get(), skippedCount.get()));
                }
            }
        } catch (Throwable error){
            Logger.error(error);
            request.getFuture().complete(new CaptureResult(error));
            Thread.currentThread().interrupt();
        }
    }
}
