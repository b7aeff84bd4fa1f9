/*
 * Handles the save tool item, which has a drop-down part. A click on the arrow opens the attached
 * menu below the item; any other click saves the tab.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.FocusArea;
import t3.utils.tabs.TabFileActions;

class SaveListener extends SelectionAdapter {
    final ToolItem toolItem;
    final ToolBar toolBar;
    final Menu menu;
    final MapReduceTab tab;

    SaveListener(MapReduceTab tab, ToolItem item, ToolBar bar, Menu menu) {
        this.tab = tab;
        this.toolItem = item;
        this.toolBar = bar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.focusArea = FocusArea.TOP_LEVEL_TAB;
        // The arrow detail means the drop-down part was clicked rather than the button itself.
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = toolItem.getBounds();
            // The menu is anchored at the item's bottom-left corner, e.g. bounds x=40, y=2,
            // height=22 give (40, 24) in toolbar coordinates, which are then converted to screen
            // coordinates.
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            Point screen = toolBar.toDisplay(point);
            menu.setLocation(screen.x, screen.y);
            menu.setVisible(true);
        }
        else {
            TabFileActions.save(tab);
        }
    }
}
