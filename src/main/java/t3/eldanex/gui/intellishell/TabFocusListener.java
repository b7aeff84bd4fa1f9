/*
 * Focus listener that forwards each focus-gained event to the focusListener held by its ShellTabs.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter {
   final ShellTabs tabs;

   TabFocusListener(ShellTabs tabs) {
      this.tabs = tabs;
   }

   public void focusGained(FocusEvent e) {
      this.tabs.focusListener.focusGained(e);
   }
}
