package t3.gui.editor.docs;

import app.utils.document.DocumentField;

/**
 * A document view that wants to hear when a field value it sent to the database was stored.
 */
public interface DocumentEditorView {

    /** Called on the UI thread once the new value of the field is saved. */
    void onFieldUpdated(DocumentField field);
}
