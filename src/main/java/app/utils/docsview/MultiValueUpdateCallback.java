package app.utils.docsview;

import java.util.List;

import app.compare.ui.SyncViewContainer;
import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

/**
 * Reports the copy of several field values back to the comparison view on the UI thread.
 */
class MultiValueUpdateCallback extends BaseTask {
	final MongoDocumentEditor editor;
	final SyncViewContainer syncView;
	final boolean collapseUpdates;
	final List fields;

	MultiValueUpdateCallback(MongoDocumentEditor editor, SyncViewContainer syncView, boolean collapseUpdates,
			List fields) {
		this.editor = editor;
		this.syncView = syncView;
		this.collapseUpdates = collapseUpdates;
		this.fields = fields;
	}

	@Override
	public void run() {
		// The view may have been closed while the task ran; then nothing is touched, not even
		// finishOperation.
		if (syncView.isDisposed()) {
			return;
		}
		// The operation is ended before either outcome is handled, so both the error path and the
		// success path clear it.
		syncView.finishOperation();
		if (hasError()) {
			syncView.reportError("Failed to copy fields", getError());
			// After a failure, the whole comparison is reloaded and the sync state is left as it
			// is.
			syncView.refresh();
			return;
		}
		// With collapsed updates the whole comparison is refreshed once instead of field by field.
		if (collapseUpdates) {
			syncView.refresh();
		} else {
			for (DocumentField field : (List<DocumentField>) fields) {
				syncView.refreshField(field);
			}
		}
		syncView.updateSyncState();
	}
}
