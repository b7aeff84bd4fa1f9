/*
 * Completion task for adding a named field across documents. After it ends the listener's
 * operation, it either reports the error under the given title or shows how many documents were
 * processed and refreshes the view.
 */
package app.utils.docsview;

import t3.utils.task.BaseTask;

class TypeRegistryBase extends BaseTask {
final DocsViewListener listener;
final String title;
final String documentName;
final MongoDocumentEditor editor;

TypeRegistryBase(
  MongoDocumentEditor editor,
  DocsViewListener listener,
  String title,
  String documentName) {
    this.editor = editor;
    this.listener = listener;
    this.title = title;
    this.documentName = documentName;
}

@Override
public void run() {
    if (this.listener.isDisposed()) return;
    this.listener.finishOperation();
    if (this.hasError()) {
        this.listener.reportError(this.title, this.getError());
    } else {
        // The count picks singular or plural: 1 gives "... added to 1 document." and 3 gives "...
        // added to 3 documents."
        this.listener.showInfoDialog(this.title, "'" + this.documentName + "' added to " + this.processedCount + (this.processedCount == 1L ? " document." : " documents."));
        this.listener.refresh();
    }
}
}
