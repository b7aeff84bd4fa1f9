/*
 * Handles the save drop-down tool item. Clicking its arrow opens the menu just below the item.
 * Clicking the button saves a saved query if that feature check passes, and saves a file
 * otherwise.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;

class SavedQueriesMenuListener extends SelectionAdapter {
    final Menu menu;
    final SqlTab owner;

    SavedQueriesMenuListener(SqlTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (e.detail == SWT.ARROW) {
            Rectangle rect = owner.saveItem.getBounds();
            // Takes the bottom-left corner of the item in toolbar coordinates and converts it to
            // display coordinates; for example, y 4 with height 22 gives y 26.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = owner.toolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            if (AppInfo.checkFeature(owner.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY))
                owner.saveQuery();
            else
                owner.saveFile();
        }
    }
}
