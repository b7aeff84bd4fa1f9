/*
 * Runs after a field copy to update the sync view: it ends the view's pending operation, then
 * either refreshes the copied field and the sync state, or reports the failure and refreshes the
 * whole view.
 */
package app.utils.docsview;

import app.compare.ui.SyncViewContainer;
import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

class CopyFieldTask extends BaseTask {
final SyncViewContainer syncView;
final boolean copyFlag;
final DocumentField fieldCallback;
final MongoDocumentEditor editor;

CopyFieldTask( MongoDocumentEditor editor, SyncViewContainer syncView, boolean copyFlag, DocumentField fieldCallback) {
    this.editor = editor;
    this.syncView = syncView;
    this.copyFlag = copyFlag;
    this.fieldCallback = fieldCallback;
}

@Override
public void run() {
    // A disposed view cannot be updated, so the task does nothing.
    if (this.syncView.isDisposed()) return;
    this.syncView.finishOperation();
    // The failure branch runs on any error and also when the copy flag is false.
    if (!this.hasError() && this.copyFlag) {
        this.syncView.refreshField(this.fieldCallback);
        this.syncView.updateSyncState();
    } else {
        this.syncView.reportError("Failed to copy field", this.getError());
        this.syncView.refresh();
    }
}
}
