/*
 * Writes one batch of documents on a writer pool thread through a bulk write with the given
 * conflict mode, and on any failure reports it through the owning RestoreWriter's shared failure
 * and success fields and shuts its executor down.
 */
package app.restore.task;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.collection.history.ui.ConflictResolution;
import app.utils.connman.Connection3;
import t3.utils.findquery.ToolContext;

/**
 * Represents a task to be executed by {@link RestoreWriter}
 */
class RestoreBatchTask implements Runnable {

    private final ToolContext client;
    private final Connection3 connection;
    private final String database;
    private final String collectionName;
    private final List documents;
    private final ConflictResolution conflictMode;
    final RestoreWriter owner;

    RestoreBatchTask(final RestoreWriter owner,
                     final ToolContext client,
                     final Connection3 connection,
                     final String database,
                     final String collectionName,
                     final List documents,
                     final ConflictResolution conflictMode) {
        this.owner = owner;
        this.client = client;
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.documents = documents;
        this.conflictMode = conflictMode;
    }

    @Override
    public void run() {
        try {
            // An unacknowledged write is turned into an exception inside this try, so it also goes
            // through the failure handling below.
            if (!this.client.getDocumentEditor().bulkWriteDocuments(connection, database, collectionName, documents, conflictMode).wasAcknowledged()) {
                owner.executor.shutdown();
                throw new RuntimeException("Restore operation failed. Mongoserver didn't acknowledge request for restoring documents.");
            }
        } catch (Exception e) {
            Logger.error(e);
            // set replaces any failure already recorded. Shutting down still lets queued batches
            // run, but later submit calls are rejected and return false.
            owner.failure.set(e);
            owner.success.set(false);
            owner.executor.shutdown();
            Thread.currentThread().interrupt();
        }
    }
}
