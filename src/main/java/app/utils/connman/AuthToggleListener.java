package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.widgets.SwtUtils;

/**
 * A SelectionListener that toggles the enabled state of a list of checkboxes and other controls based on the state of another button
 *
 */
class AuthToggleListener extends SelectionAdapter {

	final ConnectionDialog owner;
	final Button checkbox;
	
	AuthToggleListener(final ConnectionDialog owner, final Button checkbox) {
		this.owner = owner;
		this.checkbox = checkbox;
	}

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Only the checked state resets anything. Unchecking re-enables nothing here; it just
        // refreshes the save button, which runs in both cases.
        if (this.checkbox.getSelection()) {
            this.owner.historyOptions.resetOptions();

            // clear the update flags and disable the history options
            this.owner.recordUpdateButton.setSelection(false);
            this.owner.recordDeleteButton.setSelection(false);
            // The options are cleared before the panel is disabled, so no stale update or delete
            // flag stays selected while hidden from editing.
            SwtUtils.setEnabledRecursive(this.owner.historyOptionsPanel, false);
        }
        this.owner.updateSaveButton();
    }
}
