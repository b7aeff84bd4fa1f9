package app.utils.docsview;

import java.util.List;

import app.compare.ui.SyncViewContainer;
import t3.utils.endpoint.Endpoint;
import t3.utils.mongo.compare.CollectionCopyTask;
import t3.utils.task.BaseTask;

/**
 * Reports the copy of field values to many target documents back to the comparison view on the
 * UI thread, unless a newer operation replaced it.
 */
class SyncDocumentsTask extends BaseTask {
	final MongoDocumentEditor editor;
	final SyncViewContainer syncView;
	final DocsViewEvent event;
	final CollectionCopyTask task;
	final List targetFields;
	final Endpoint targetEp;
	final List targetDocIds;
	final boolean progressMonitor;
	final boolean collapseUpdates;

	SyncDocumentsTask(MongoDocumentEditor editor, SyncViewContainer syncView, DocsViewEvent event,
			CollectionCopyTask task, List targetFields, Endpoint targetEp, List targetDocIds, boolean progressMonitor,
			boolean collapseUpdates) {
		this.editor = editor;
		this.syncView = syncView;
		this.event = event;
		this.task = task;
		this.targetFields = targetFields;
		this.targetEp = targetEp;
		this.targetDocIds = targetDocIds;
		this.progressMonitor = progressMonitor;
		this.collapseUpdates = collapseUpdates;
	}

	@Override
	public void run() {
		// A disposed view or a superseded operation drops the result entirely, errors included,
		// and leaves the newer operation running.
		if (syncView.isDisposed() || !syncView.isActiveOperation(event)) {
			return;
		}
		syncView.finishOperation();
		if (hasError()) {
			syncView.reportError("Failed to copy values to " + targetDocIds.size() + " document(s)", getError());
		} else if (progressMonitor) {
			// E.g. 1 gives "1 document updated.", 0 gives "0 documents updated."; nothing is shown
			// unless progressMonitor is set.
			syncView.showMessage("Copy Values", processedCount + (processedCount == 1 ? " document" : " documents")
					+ " updated.");
		}
		// The refresh runs after errors too.
		syncView.refresh();
	}
}
