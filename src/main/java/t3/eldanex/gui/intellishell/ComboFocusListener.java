/*
 * Selection listener for the save tool item: when the event detail is 4 it drops the menu down
 * under the item, and otherwise it saves a script if the saved-queries-and-history feature is
 * available and a plain file if not.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ComboFocusListener extends SelectionAdapter {
   final Menu menu;
   final IntelliShellEditor editor;

   ComboFocusListener(IntelliShellEditor editor, Menu menu) {
      this.editor = editor;
      this.menu = menu;
   }

   public void widgetSelected(SelectionEvent e) {
      if (e.detail == 4) {
         Rectangle bounds = this.editor.saveItem.getBounds();
         Point p = new Point(bounds.x, bounds.y + bounds.height);
         // The item's bounds are relative to the tool bar, so the point below the item is
         // converted to display coordinates before the menu is placed there.
         p = this.editor.toolBar.toDisplay(p);
         this.menu.setLocation(p.x, p.y);
         this.menu.setVisible(true);
      } else if (AppInfo.checkFeature(this.editor.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
         this.editor.saveScript();
      } else {
         this.editor.saveFile();
      }
   }

}
