/*
 * Table row pairing one operation record with its conflict state, which starts as NOT_DEFINED; the
 * owning tab is kept alongside.
 */
package app.collection.history.ui;

import app.sync.changelog.OperationRecord;

public class ConflictRow {
    public final OperationRecord document;
    public ConflictStatus conflictState;
    final CollectionHistoryTab tab;


    public ConflictRow(CollectionHistoryTab tab, OperationRecord document) {
        this.tab = tab;
        this.conflictState = ConflictStatus.NOT_DEFINED;
        this.document = document;
    }
}
