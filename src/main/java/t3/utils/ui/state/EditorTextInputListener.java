/*
 * Keeps an editor binding's document listener attached to whichever document the text viewer
 * currently shows. When the input document changes, the listener is removed from the old document
 * and added to the new one, so edits are saved only once and none are missed.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;

class EditorTextInputListener implements ITextInputListener {

    final IDocumentListener listener;
    final EditorStateBinding editor;
    
    EditorTextInputListener(EditorStateBinding editor, IDocumentListener listener) {
        this.editor = editor;
        this.listener = listener;
    }
    
    @Override
    public void inputDocumentAboutToBeChanged(IDocument oldDocument, IDocument newDocument) {
    }
    
    @Override
    public void inputDocumentChanged(IDocument oldDocument, IDocument newDocument) {
        // Either document can be null, for example when no earlier input existed, so each side is
        // checked on its own.
        if (oldDocument != null) {
            oldDocument.removeDocumentListener(listener);
        }
        if (newDocument != null) {
            newDocument.addDocumentListener(listener);
        }
    }
}
