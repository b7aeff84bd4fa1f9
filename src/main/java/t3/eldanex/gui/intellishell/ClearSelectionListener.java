/*
 * Selection listener that asks the output panel's host to reset its user interface whenever its
 * widget is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

   final ShellOutputPanel panel;

   ClearSelectionListener(ShellOutputPanel panel) {
      this.panel = panel;
   }

   public void widgetSelected(SelectionEvent e) {
      this.panel.host.resetUi();
   }
}
