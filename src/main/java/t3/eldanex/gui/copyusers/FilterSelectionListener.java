/*
 * Refreshes a RolesTab when its filter control is selected; unlike RefreshButtonListener, it does
 * not rebuild the menu and tree first.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterSelectionListener extends SelectionAdapter {

    final RolesTab view;

    FilterSelectionListener(RolesTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refresh();
    }
}
