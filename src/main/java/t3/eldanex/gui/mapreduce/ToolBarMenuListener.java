/*
 * Handles a drop-down tool item. Clicking its arrow builds a pop-up menu of recent files and shows
 * it under the item. Clicking the item itself sets the view's focus area to the top-level tab and
 * opens a file dialog.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.FocusArea;
import t3.utils.tabs.TabFileActions;
import eldanex.gui.recent.RecentFilesMenu;
import t3.utils.widgets.SwtUtils;

/**
 * Menu with recent files to open
 */
class ToolBarMenuListener extends SelectionAdapter {
    final ToolBar menuBar;
    final ToolItem menuItem;
    final MapReduceTab view;

    ToolBarMenuListener(MapReduceTab view, ToolBar menuBar, ToolItem menuItem) {
        this.view = view;
        this.menuBar = menuBar;
        this.menuItem = menuItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT sets detail to ARROW when the drop-down arrow of the item is pressed rather than its
        // body.
        if (e.detail == SWT.ARROW) {
            // A new menu is built on every arrow click and populated from the view's state store
            // at that moment.
            Menu menu = new Menu(view.getShell(), SWT.POP_UP);
            RecentFilesMenu.populate(menu, view.getStateStore(), view);
            SwtUtils.attachMenuToComposite(menuBar, menu);
            SwtUtils.showMenuBelow(menuItem, menu);
        } else {
            view.focusArea = FocusArea.TOP_LEVEL_TAB;
            TabFileActions.openFromDialog(view);
        }
    }
}
