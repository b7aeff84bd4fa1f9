/*
 * Menu listener that, each time the menu is shown, appends a Run Prompt item wired through
 * RunPromptListener to the panel's runPrompt. The item is enabled only while the panel's context
 * is ready for input.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class FieldMenuListener extends MenuAdapter {

   final Menu menu;
   final ShellEditorPanel panel;

   FieldMenuListener(ShellEditorPanel panel, Menu menu) {
      this.panel = panel;
      this.menu = menu;
   }

   public void menuShown(MenuEvent e) {
      if (this.menu.getItems().length > 0) {
         // This extra item is added only when the menu already holds items.
         new MenuItem(this.menu, 2);
      }

      ActionMenuItem item = new ActionMenuItem(this.menu, 8);
      item.setText("Run Prompt");
      item.setImage(IconRegistry2.getIcon(GuiIcon.Run));
      item.setAccelerator(13);
      item.addSelectionListener(new RunPromptListener(this));
      item.setEnabled(this.panel.getContext2().isReadyForInput());
   }
}
