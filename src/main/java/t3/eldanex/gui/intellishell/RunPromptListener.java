/*
 * Selection listener for the Run Prompt item; it reaches the panel through its FieldMenuListener
 * parent and calls runPrompt.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunPromptListener extends SelectionAdapter {

   final FieldMenuListener parent;

   RunPromptListener(FieldMenuListener parent) {
      this.parent = parent;
   }

   public void widgetSelected(SelectionEvent e) {
      this.parent.panel.runPrompt();
   }


}
