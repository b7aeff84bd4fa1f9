/*
 * Toggle listener that copies the tool item's selection state into the host's logging setting,
 * then runs the panel's pinToggle action.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class PinSelectionListener extends SelectionAdapter {

   final ShellOutputPanel panel;
   final ToolItem item;

   PinSelectionListener(ShellOutputPanel panel, ToolItem item) {
      this.panel = panel;
      this.item = item;
   }

   public void widgetSelected(SelectionEvent e) {
      boolean enabled = this.item.getSelection();
      this.panel.host.setLoggingEnabled(enabled);
      this.panel.pinToggle.run();
   }
}
