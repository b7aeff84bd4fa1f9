/*
 * Completes the removal of one array element on the view side: on success it parses the index
 * text, removes that element, renumbers the array and notifies the view.
 */
package app.utils.docsview;

import app.utils.document.ArrayField;
import t3.utils.task.BaseTask;

class SetElementTask extends BaseTask {
    final DocsViewListener view;
    final String errorTitle;
    final String indexText;
    final ArrayField model;
    final MongoDocumentEditor context;

    SetElementTask(MongoDocumentEditor context, DocsViewListener view2, String title, String idText, ArrayField documents2) {
        this.context = context;
        this.view = view2;
        this.errorTitle = title;
        this.indexText = idText;
        this.model = documents2;
    }

    public void run() {
        // A disposed view ends the task early, without finishOperation.
        if (this.view.isDisposed()) {
            return;
        }
        if (hasError()) {
            this.view.reportError(this.errorTitle, getError());
        } else {
            // Index text that is not a number throws NumberFormatException and skips
            // finishOperation; renumber is called only after the element is gone.
            int index = Integer.parseInt(this.indexText);
            this.model.removeAt(index);
            this.model.renumber();
            this.view.notifyChange(this.model, ChangeKind.ELEMENT_REMOVED);
        }
        this.view.finishOperation();
    }
}
