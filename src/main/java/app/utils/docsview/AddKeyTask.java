/*
 * Completes an add-key operation: unless the view is disposed, it either reports the task's error
 * under the field name, or attaches the new document to the parent object field and announces a
 * KEY_ADDED change. In both cases it then ends the view's pending operation.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.task.BaseTask;

class AddKeyTask extends BaseTask {

    final DocsViewListener view;
    final String fieldName;
    final ObjectField element;
    final DocumentField document;
    final MongoDocumentEditor helper;

    AddKeyTask(MongoDocumentEditor helper, DocsViewListener view, String fieldName, ObjectField element, DocumentField document) {
        this.helper = helper;
        this.view = view;
        this.fieldName = fieldName;
        this.element = element;
        this.document = document;
    }

    @Override
    public void run() {
        // A disposed view gets no error, change or finish call at all.
        if (view.isDisposed()) {
            return;
        }
        if (hasError()) {
            view.reportError(fieldName, getError());
        } else {
            element.addChild(document);
            view.notifyChange(element, ChangeKind.KEY_ADDED);
        }
        view.finishOperation();
    }
}
