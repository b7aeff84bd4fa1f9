/*
 * Context-menu action that, when chosen, passes its tab to TabCloseUtils.closeTabsBefore.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;

class TabCloseSelectionListener extends SelectionAdapter {
    final TabItem2 tab;
    final TabContextMenuListener owner;

    TabCloseSelectionListener(TabContextMenuListener tabContextMenuListener, TabItem2 tab) {
        this.owner = tabContextMenuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        TabCloseUtils.closeTabsBefore(tab);
    }
}
