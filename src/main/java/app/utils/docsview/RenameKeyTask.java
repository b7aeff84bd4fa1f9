/*
 * Holds the inputs of a key rename and, in run, reports the outcome to the listener. An error is
 * logged under key. A documents-only rename shows the modified count and refreshes. Otherwise the
 * in-memory field takes newName and a FIELD_RENAMED change is sent.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

class RenameKeyTask extends BaseTask {

    final MongoDocumentEditor editor;
    final DocsViewListener listener;
    final String key;
    final boolean documentsOnly;
    final String newKey;
    final DocumentField field;
    final String newName;

    RenameKeyTask(MongoDocumentEditor editor, DocsViewListener listener, String key, boolean documentsOnly, String newKey, DocumentField field, String newName) {
        super();
        this.editor = editor;
        this.listener = listener;
        this.key = key;
        this.documentsOnly = documentsOnly;
        this.newKey = newKey;
        this.field = field;
        this.newName = newName;
    }

    /**
     * Update UI based on the outcome.
     */
    @Override
    public void run() {

        // A disposed listener gets nothing, not even finishOperation.
        if (listener.isDisposed()) {
            return;
        }
        listener.finishOperation();
        if (hasError()) {
            listener.log(key, getError());
        } else if (documentsOnly) {
            // processedCount comes from BaseTask; a count of 1 reads "1 document modified", and
            // any other count uses "documents", e.g. "0 documents".
            listener.showMessage(key, "Renamed key to '" + newKey + "' :\n" + processedCount + (processedCount == 1 ? " document " : " documents ") + "modified.");
            listener.refresh();
        } else {
            field.rename(newName);
            listener.notifyChange(field, ChangeKind.FIELD_RENAMED);
        }
    }
}
