/*
 * Refresh button handler for a RolesTab: rebuilds its menu and tree, then refreshes the view;
 * FilterSelectionListener performs only the second step.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener extends SelectionAdapter {

    final RolesTab view;

    RefreshButtonListener(RolesTab view) {
        this.view = view;
    }

    /**
     * refreshMenuAndTree always runs before the view refreshes.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshMenuAndTree();
        view.refresh();
    }
}
