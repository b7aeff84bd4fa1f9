/*
 * Starts a restore of one collection on a dedicated thread and hands back a future that the
 * restore loop completes. The action type picks the reader: deletions are converted back into full
 * documents, updates are reverted against the live documents. cancel interrupts the thread, and
 * the loop turns that into an InterruptedTaskException on the future.
 */
package app.restore.task;

import java.util.concurrent.CompletableFuture;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.restore.model.IdSet;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import app.db.sqlite.DatabaseNameBuilder;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import t3.utils.findquery.ToolContext;

/**
 * Restores captured documents into the existing collection
 * on a background thread.
 * <p>
 * The running restore can be stopped with {@link #cancel()}.
 */
public class RestoreJob {

    final Connection3 connection;
    final ToolContext client;
    final String database;

    /**
     * Holds only the thread of the latest startRestore call, so cancel reaches that one alone.
     */
    private NamedThread worker;

    public RestoreJob(final ToolContext client,
                      final Connection3 connection,
                      final String database) {
        this.client = client;
        this.connection = connection;
        this.database = database;
    }

    public CompletableFuture startRestore(final String collectionName,
                                          final IdSet overwriteIds,
                                          final IdSet skipIds,
                                          final IdSet insertIds,
                                          final CaptureId options,
                                          final ActionType action) {
        final RestoreReader reader;
        final CompletableFuture future = new CompletableFuture();
        try {
            if (action == ActionType.Delete) {
                reader = new ConvertingReader(new CollectionStore(new DatabaseNameBuilder(connection, database)), collectionName, options);
            } else if (action == ActionType.Update) {
                reader = new UpdateReader(new CollectionStore(new DatabaseNameBuilder(connection, database)), connection, database, collectionName, options);
            } else {
                // This exception is not a StoreException, so it escapes to the caller instead of
                // completing the future.
                throw new RuntimeException("Not supported action type: " + action);
            }
            final RestoreLoop loop = new RestoreLoop(this, collectionName, overwriteIds, skipIds, insertIds, reader, future);
            worker = new NamedThread(loop, RestoreJob.class.getSimpleName());
            worker.start();
        } catch (StoreException e) {
            // A StoreException while building the reader or loop fails the future, and no thread
            // is started.
            future.completeExceptionally(e);
        }
        return future;
    }

    public void cancel() {
        if (worker != null) {
            worker.interrupt();
        }
    }
}
