/*
 * Selection listener that calls onNewScript on its IntelliShell editor whenever its widget is
 * selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompletionWorker extends SelectionAdapter {

   final IntelliShellEditor editor;

   CompletionWorker(IntelliShellEditor editor) {
      this.editor = editor;
   }

   public void widgetSelected(SelectionEvent event) {
      this.editor.onNewScript();
   }
}
