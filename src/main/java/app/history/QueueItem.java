package app.history;

import app.sync.changelog.OperationRecord;

/**
 * One queued summary record together with the two table names that its deletion uses.
 */
class QueueItem {
    String fileKey;
    String itemKey;
    OperationRecord record;

    public QueueItem(String fileKey, String itemKey, OperationRecord record) {
        this.fileKey = fileKey;
        this.itemKey = itemKey;
        this.record = record;
    }
}
