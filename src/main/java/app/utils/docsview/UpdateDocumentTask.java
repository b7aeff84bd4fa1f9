/*
 * Applies an update result to the view: a disposed view ends it at once, an error is reported and
 * the editor for documentTitle updated, and otherwise, when processedCount is above zero, the
 * first of documents replaces document.
 */
package app.utils.docsview;

import app.utils.document.DocumentField2;
import t3.utils.task.BaseTask;

/**
 * Runs an update on a document.
 */
class UpdateDocumentTask extends BaseTask {
	final String documentTitle;
	final DocumentField2 document;
	final DocumentField2[] documents;
	final DocumentViewBase view;

	UpdateDocumentTask(DocumentViewBase view, String documentTitle, DocumentField2 document, DocumentField2[] documents) {
		this.view = view;
		this.documentTitle = documentTitle;
		this.document = document;
		this.documents = documents;
	}

	@Override
	public void run() {
		if (view.isDisposed()) {
			return;
		}
		try {
			if (hasError()) {
				view.reportError("Updating Document", getError());
				view.updateJsonEditor(documentTitle);
			} else if (processedCount > 0) {
				view.replaceDocument(document, documents[0]);
			}
		} finally {
			view.finishOperation();
		}
	}
}
