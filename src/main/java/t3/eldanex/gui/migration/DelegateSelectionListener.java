/*
 * Asks the database selection dialog to re-evaluate its OK button whenever the widget this
 * listener is attached to is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegateSelectionListener extends SelectionAdapter {
    final DatabaseSelectionDialog target;

    DelegateSelectionListener(DatabaseSelectionDialog target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        target.updateOkButton();
    }
}
