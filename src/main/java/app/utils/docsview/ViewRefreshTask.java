/*
 * Applies the outcome of a finished background task to a document view, and does nothing once that
 * view is disposed.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

class ViewRefreshTask extends BaseTask {

    final MongoDocumentEditor editor;
    final DocsViewListener view;
    final String label;
    final DocumentField node;

    ViewRefreshTask(MongoDocumentEditor host, DocsViewListener view, String label, DocumentField node) {
        super();
        this.editor = host;
        this.view = view;
        this.label = label;
        this.node = node;
    }

    @Override
    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        // On error the label and error are reported and the whole view is refreshed; on success
        // only the given node is refreshed, and finishOperation runs first in both cases.
        if(this.hasError()) {
            this.view.reportError(this.label, this.getError());
            this.view.finishOperation();
            this.view.refresh();
        } else {
            this.view.finishOperation();
            this.view.refreshField(this.node);
        }
    }
}
