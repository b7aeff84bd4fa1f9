/*
 * Marks a function editor as needing a save and writes its state after each change to its document
 * text; the notice sent before a change is ignored.
 */
package t3.eldanex.gui.function;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeListener implements IDocumentListener {

    final FunctionEditor function;

    DocumentChangeListener(FunctionEditor function) {
        this.function = function;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        function.setNeedsSave(true);
        function.saveOwnState();
    }

}
