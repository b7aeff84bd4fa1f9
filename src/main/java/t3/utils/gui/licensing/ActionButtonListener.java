/*
 * Passes the owning LicenseStatusPanel to owner.info.action.l when its toolbar button is selected,
 * so the action runs against that panel.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionButtonListener extends SelectionAdapter {
    final LicenseStatusPanel owner;

    ActionButtonListener(LicenseStatusPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.info.action.l.accept(owner);
    }
}
