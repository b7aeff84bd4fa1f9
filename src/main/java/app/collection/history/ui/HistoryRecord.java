/*
 * Immutable triple of a cache node, a task context and a timestamp.
 */
package app.collection.history.ui;

import app.task.TaskContext;

final class HistoryRecord {

    final TaskContext collectionRef;
    final long timestamp;
    final ExpiringCache node;

    public HistoryRecord(final ExpiringCache node,
                         final TaskContext collectionRef,
                         long timestamp) {
        this.node = node;
        this.collectionRef = collectionRef;
        this.timestamp = timestamp;
    }

}
