/*
 * Immutable per-batch result the worker puts in each future: the number of documents in the batch,
 * the rows the task reported as affected, and the summed ChangeContent lengths of that batch.
 */
package app.storage.executor;

public class ExecutionStats {
    private final long documentCount;
    private final long rowsAffected;
    private final long totalLength;

    public ExecutionStats(long documentCount,long rowsAffected, long totalLength) {
        this.documentCount = documentCount;
        this.rowsAffected = rowsAffected;
        this.totalLength = totalLength;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    public long getRowsAffected() {
        return rowsAffected;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
