/*
 * Drives one restore on the worker thread: it reads batches of up to 1000 documents, sorts each by
 * its _id into three groups using the id sets, and submits each non-empty group to a RestoreWriter
 * with its own conflict mode. Once the reader is exhausted it waits for all writes and completes
 * the future with null or with the recorded failure. Early returns and caught exceptions complete
 * the future exceptionally.
 */
package app.restore.task;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.restore.model.DocumentKey;
import app.restore.model.IdSet;
import t3.store.client.StoreException;
import app.collection.history.ui.ConflictResolution;
import app.utils.InterruptedTaskException;

/**
 * Process restore task reading data from the database.
 * <p>
 * Depending on the source reader it either converts
 * document deletion back to creation of a new entry
 * or it converts document modification back to inverse operations
 * over the old document properties.
 */
class RestoreLoop implements Runnable {

    private final IdSet overwriteIds;
    private final IdSet skipIds;
    private final IdSet insertIds;
    private final String collectionName;
    private final RestoreReader reader;
    private final CompletableFuture future;
    final RestoreJob job;

    public RestoreLoop(final RestoreJob job,
                       final String collectionName,
                       final IdSet overwriteIds,
                       final IdSet skipIds,
                       final IdSet insertIds,
                       final RestoreReader reader,
                       final CompletableFuture future) throws StoreException {
        this.job = job;
        this.collectionName = collectionName;
        this.overwriteIds = overwriteIds;
        this.skipIds = skipIds;
        this.insertIds = insertIds;
        this.reader = reader;
        this.future = future;
    }

    @Override
    public void run() {
        // The writer is opened first and closed last; on an early return its close calls
        // shutdownNow, interrupting batches still running.
        try (final RestoreWriter writer = new RestoreWriter(job.client, job.connection, job.database, collectionName)) {
            // The reader sits in its own block so it is closed before the wait for pending writes.
            try (final RestoreReader reader = this.reader) {
                reader.init();
                while (reader.hasNext()) {
                    final List skips = new ArrayList();
                    final List overwrites = new ArrayList();
                    final List appends = new ArrayList();

                    final List batch = reader.nextBatch(1000);
                    for (Object doc1 : batch) {
                        // Both readers fill their raw lists with Documents, so this cast holds for
                        // them.
                        Document doc = (Document) doc1;
                        DocumentKey key = DocumentKey.fromDocument(doc);
                        // The checks run in order, so an id in both overwriteIds and skipIds is
                        // overwritten, and one in both insertIds and skipIds is inserted as new.
                        // Ids in no set land in skips and are written with ABORT; ids only in
                        // skipIds are dropped.
                        if (overwriteIds.containsId(key)) {
                            overwrites.add(doc);
                            continue;
                        }
                        if (insertIds.containsId(key)) {
                            appends.add(doc);
                            continue;
                        }
                        if (skipIds.containsId(key)) {
                            continue;
                        }
                        skips.add(doc);
                    }
                    if (!skips.isEmpty()) {
                        // cancel only sets the interrupt flag, so it is checked before each submit
                        // and ends the loop here with a user-stop failure.
                        if (Thread.currentThread().isInterrupted()) {
                            future.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
                            return;
                        }
                        // A false result means the writer rejected the batch, for example after a
                        // failed task shut its executor down.
                        if (!writer.submit(skips, ConflictResolution.ABORT)) {
                            future.completeExceptionally(writer.getFailure());
                            return;
                        }
                    }
                    if (!overwrites.isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            future.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
                            return;
                        }
                        if (!writer.submit(overwrites, ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS)) {
                            future.completeExceptionally(writer.getFailure());
                            return;
                        }
                    }
                    if (!appends.isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            future.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
                            return;
                        }
                        if (!writer.submit(appends, ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS)) {
                            future.completeExceptionally(writer.getFailure());
                            return;
                        }
                    }
                }
            }
            // Shuts the pool down and blocks until every submitted batch has finished; success is
            // decided only after that.
            writer.awaitCompletion();
            if (writer.wasSuccessful()) {
                future.complete(null);
            } else {
                future.completeExceptionally(writer.getFailure());
            }
        } catch (InterruptedException | MongoInterruptedException e) {
            Logger.error(e);
            future.completeExceptionally(new InterruptedTaskException("Restore process was stopped by user."));
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error(e);
            future.completeExceptionally(e);
            Thread.currentThread().interrupt();
        }
    }
}
