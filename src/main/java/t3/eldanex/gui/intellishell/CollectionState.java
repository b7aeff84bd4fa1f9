/*
 * Document listener that snapshots the editor text before each change. When the text afterwards
 * really differs, it triggers the editor's change debouncer and calls onRunUnsupported.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class CollectionState implements IDocumentListener {

   final IntelliShellEditor editor;

   private String previousText;

   CollectionState(IntelliShellEditor editor) {
      this.editor = editor;
   }

   public void documentAboutToBeChanged(DocumentEvent event) {
      previousText = editor.getEditor().getText();
   }

   public void documentChanged(DocumentEvent event) {
      try {

         // ignore changes that leave the text as it was

         if (previousText.equals(editor.getEditor().getText())) {
            return;
         }

         editor.changeDebouncer.trigger();
         editor.onRunUnsupported();
      } finally {
         // Cleared on every exit path so each change compares against a snapshot taken just before
         // it.
         previousText = null;
      }
   }
}
