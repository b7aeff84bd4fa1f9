package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the prompt of the owning panel when the control is selected.
 */
class DragSourceListener2 extends SelectionAdapter {

   final FieldMenuListener parent;

   DragSourceListener2(FieldMenuListener parent) {
      this.parent = parent;
   }

   public void widgetSelected(SelectionEvent e) {
      this.parent.panel.runPrompt();
   }


}
