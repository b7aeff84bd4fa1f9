/*
 * Persists an editor binding's state after every change to the watched document.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class EditorDocumentListener implements IDocumentListener {
    
    final EditorStateBinding editor;
    
    EditorDocumentListener(EditorStateBinding editor) {
        this.editor = editor;
    }

    /**
     * Only completed changes are saved, so nothing happens before a change.
     */
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        editor.saveOwnState();
    }
    
}
