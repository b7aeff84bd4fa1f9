/*
 * Enables the owner's blank type combo exactly when its blank button is selected, then has the
 * owner recompute the OK button state.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnableListener extends SelectionAdapter {
    final AddFieldDialog owner;

    ToggleEnableListener(AddFieldDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.blankTypeCombo.setEnabled(owner.blankButton.getSelection());
        owner.updateOkButton();
    }
}
