package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

/**
 * Reports a field rename back on the UI thread; a failed rename restores the old name.
 */
class DocumentUpdateTask extends BaseTask {
	final MongoDocumentEditor editor;
	final DocsViewListener listener;
	final String errorTitle;
	final DocumentField field;
	final String oldKey;

	DocumentUpdateTask(MongoDocumentEditor editor, DocsViewListener listener, String errorTitle, DocumentField field,
			String oldKey) {
		this.editor = editor;
		this.listener = listener;
		this.errorTitle = errorTitle;
		this.field = field;
		this.oldKey = oldKey;
	}

	@Override
	public void run() {
		// A disposed listener gets no call at all, so finishOperation is skipped as well.
		if (listener.isDisposed()) {
			return;
		}
		// finishOperation runs before either branch, so the view is no longer busy when the rename
		// error or the change is handled.
		listener.finishOperation();
		if (hasError()) {
			listener.onRenameError(field, oldKey, getError());
		} else {
			listener.notifyChange(field, ChangeKind.FIELD_RENAMED);
		}
	}
}
