/*
 * Keeps the pane's unit menu items in step with the tree selection, then refreshes the pane.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// handle selection changed
class TreeSelectionHandler extends SelectionAdapter {
    final ReschemaPane tab;

    TreeSelectionHandler(ReschemaPane rt) {
        this.tab = rt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // unit actions follow the unit selection only if overview is selected
        if (tab.isOverviewSelected()) {
            IStructuredSelection sel = tab.unitViewer.getStructuredSelection();
            tab.editUnitItem.setEnabled(!sel.isEmpty());
            tab.removeUnitItem.setEnabled(!sel.isEmpty());
        } else {
            tab.editUnitItem.setEnabled(false);
            tab.removeUnitItem.setEnabled(true);
        }
        tab.refreshIfAlive();
    }
}
