package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

/**
 * Runs after a field update task ends and reports its outcome to the view.
 */
class FieldUpdateCallback extends BaseTask {
	final DocsViewListener view;
	final String fieldName;
	final DocumentField document;
	final MongoDocumentEditor factory;
	
	FieldUpdateCallback(MongoDocumentEditor factory, DocsViewListener view, String fieldName, DocumentField document) {
		super();
		this.factory = factory;
		this.view = view;
		this.fieldName = fieldName;
		this.document = document;
	}

	@Override
	public void run() {
		// A closed view must not be touched.
		if (view.isDisposed()) {
			return; // no further editing
		}
		// On failure the error is shown and the whole root document is reloaded so the view drops
		// the unsaved value.
		if (hasError()) {
			DocumentField firstDocument = document;
			String name = fieldName;
			view.reportError(name, getError());
			view.finishOperation();
			view.onRefreshDocument(firstDocument.getRootDocument()); // TODO - option to not clear document set
		} else {
			view.finishOperation();
			// TODO - update field?
			// -> a new DocumentField can be created from the new value
			// -> it could be inserted into the table column tree
			// -> on error, it could be marked as an error
		}
	}
}
