/*
 * Context-menu action that, when chosen, passes its tab's content composite to the main window's
 * executeRequest.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class ShowTabContentSelectionListener extends SelectionAdapter {
    final TabItem2 tab;
    final TabContextMenuListener owner;

    ShowTabContentSelectionListener(TabContextMenuListener tabContextMenuListener, TabItem2 tabItem) {
        this.owner = tabContextMenuListener;
        this.tab = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppWindow.getInstance().executeRequest(tab.getContent());
    }
}
