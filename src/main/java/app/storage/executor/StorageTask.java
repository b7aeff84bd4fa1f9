/*
 * One queued batch for the worker: the target table, the store, the documents and the future the
 * worker completes. execute applies the batch and returns the affected row count, which the worker
 * adds to its totals.
 */
package app.storage.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.store.client.CollectionStore;
import t3.store.client.StoreException;

abstract public class StorageTask {

    protected final String tableName;
    protected final CollectionStore store;
    protected final List documents;
    protected final CompletableFuture future;

    public StorageTask(String tableName, CollectionStore store, List documents, CompletableFuture future) {
        this.tableName = tableName;
        this.store = store;
        this.documents = documents;
        this.future = future;
    }

    abstract public int execute() throws StoreException;
}
