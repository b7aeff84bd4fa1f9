/*
 * Context-menu action that, when chosen, asks the owner's dock manager to split its tab with
 * SWT.VERTICAL.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveTabSelectionListener extends SelectionAdapter {
    final TabItem2 tab;
    final TabContextMenuListener owner;

    MoveTabSelectionListener(TabContextMenuListener tabContextMenuListener, TabItem2 tab2) {
        this.owner = tabContextMenuListener;
        this.tab = tab2;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.dockManager.splitTab(tab, SWT.VERTICAL);
    }
}
