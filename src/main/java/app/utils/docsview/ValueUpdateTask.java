/*
 * Completes a value update on the view, doing nothing for a disposed view. An error is reported,
 * then the operation finished and the view refreshed; a successful value update shows a count
 * message, then finishes and refreshes; any other outcome finishes and re-shows only the document
 * of result.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

/**
 * Executes an update of a value to be displayed.
 */
class ValueUpdateTask extends BaseTask {
	final DocsViewListener view;
	final String message;
	final boolean valueUpdated;
	final String valueName;
	final DocumentField result;
	final MongoDocumentEditor owner;
	
	ValueUpdateTask(MongoDocumentEditor owner, DocsViewListener view, 
			String message, boolean valueUpdated, String valueName, DocumentField result) {
				this.owner = owner;
				this.view = view;
				this.message = message;
				this.valueUpdated = valueUpdated;
				this.valueName = valueName;
				this.result = result;
	}
	
	@Override
	public void run() {
		if (view.isDisposed()) {
			return;
		}
		
		if (hasError()) {
			view.reportError(message, getError());
			view.finishOperation();
			view.refresh();
			
		} else if (valueUpdated) {
			// processedCount picks the wording: 1 gives "in 1 document.", 3 gives "in 3
			// documents.".
			view.showInfoDialog(message, "Value updated for " + valueName + " in " + processedCount 
					+ (processedCount == 1 ? " document." : " documents."));
			view.finishOperation();
			view.refresh();
			
		} else {
			// Otherwise only the displayed document is replaced (read again), with no refresh.
			view.finishOperation();
			view.onRefreshDocument(result.getDocument());
		}
	}

}
