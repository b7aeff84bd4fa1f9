/*
 * Completes a field-removal operation: it ends the view's pending operation first, then does one
 * of three things. It reports an error, removes a single field from the view, or, for a
 * multi-document removal, shows a count message and refreshes the view.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

class RemoveDocumentTask extends BaseTask {

    final DocsViewListener view;
    final String fieldName;
    final boolean multiple;
    final DocumentField document;
    final MongoDocumentEditor helper;

    RemoveDocumentTask(MongoDocumentEditor helper, DocsViewListener view, String fieldName, boolean multiple, DocumentField document) {
        this.helper = helper;
        this.view = view;
        this.fieldName = fieldName;
        this.multiple = multiple;
        this.document = document;
    }

    @Override
    public void run() {
        // A disposed view gets no call, so its pending operation is not finished here.
        if (view.isDisposed()) {
            return;
        }

        view.finishOperation();

        if (hasError()) {
            view.reportError(fieldName, getError());
        } else if (!multiple) {
            view.onFieldRemoved(document);
        } else {
            // The count is the task's processedCount. For example, removing "tags" from 3
            // documents gives "'tags' removed from 3 documents.", and a count of 1 uses the
            // singular.
            String message = "'" + document.getFieldName() + "' removed from " 
                    + processedCount + (processedCount == 1 ? " document." : " documents.");
            view.showMessage(fieldName, message);
            view.refresh();
        }
    }
}
