/*
 * On selection, calls addDiscoveredFields(false) on the dialog held by the owning
 * AddFieldsMenuListener, reaching it through that listener's owner field.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOffListener extends SelectionAdapter {

    final AddFieldsMenuListener owner;

    ToggleOffListener(AddFieldsMenuListener l) {
        owner = l;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.owner.addDiscoveredFields(false);
    }
}
