/*
 * On selection, asks the owning ExportTab first to update its button states and then to refresh
 * its active tab.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final ExportTab owner;
    RefreshSelectionListener(final ExportTab owner) {
        super();
        this.owner = owner;
    }
    public void widgetSelected(SelectionEvent e) {
        owner.updateButtonStates();
        owner.refreshActiveTab();
    }
}
