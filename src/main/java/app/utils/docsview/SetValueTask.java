/*
 * Completes a value change on the view side: on failure it reports the error and restores the
 * field, on success only a DocumentEditorView is told through onFieldUpdated.
 */
package app.utils.docsview;

import t3.gui.editor.docs.DocumentEditorView;
import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

class SetValueTask extends BaseTask {
    final DocsViewListener view;
    final DocumentField document;
    final Object value;
    final MongoDocumentEditor context;

    SetValueTask(MongoDocumentEditor context, DocsViewListener view2, DocumentField document2, Object value2) {
        this.context = context;
        this.view = view2;
        this.document = document2;
        this.value = value2;
    }

    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        // After the error message, the stored value is written back into the field and the field
        // is redrawn.
        if (hasError()) {
            this.view.showErrorMessage("Failed to set value", null, getError());
            this.document.setValue(this.value);
            this.view.refreshField(this.document);
        } else if (this.view instanceof DocumentEditorView) {
            ((DocumentEditorView) this.view).onFieldUpdated(this.document);
        }
        // Reached on both success and failure, but not when the view is disposed.
        this.view.finishOperation();
    }
}
