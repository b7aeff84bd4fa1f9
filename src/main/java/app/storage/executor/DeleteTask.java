/*
 * Used by StorageExecutor.submit when the action type is Delete; execute passes the whole batch to
 * store.addEntries and returns the count that call reports, which the worker adds to its running
 * totals.
 */
package app.storage.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.store.client.CollectionStore;
import t3.store.client.StoreException;

public class DeleteTask extends StorageTask {

    public DeleteTask(String tableName, CollectionStore store, List documents, CompletableFuture future) {
        super(tableName, store, documents, future);
    }

    @Override
    public int execute() throws StoreException {
        return store.addEntries(tableName, documents);
    }
}
