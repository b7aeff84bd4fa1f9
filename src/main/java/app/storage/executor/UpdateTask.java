/*
 * Used by StorageExecutor.submit when the action type is Update; execute hands the whole batch to
 * store.replaceEntries and returns the count that call reports, which the worker adds to its
 * running totals.
 */
package app.storage.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.store.client.CollectionStore;
import t3.store.client.StoreException;

public class UpdateTask extends StorageTask {

    public UpdateTask(String tableName, CollectionStore store, List documents, CompletableFuture future) {
        super(tableName, store, documents, future);
    }

    @Override
    public int execute() throws StoreException {
        return store.replaceEntries(tableName, documents);
    }
}
