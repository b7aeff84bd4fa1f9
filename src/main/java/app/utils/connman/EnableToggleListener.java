package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A SelectionListener that toggles the enabled state of a (password) checkbox according to another (parent) checkbox
 */
class EnableToggleListener extends SelectionAdapter {
	final ConnectionUriDialog owner;

    EnableToggleListener(final ConnectionUriDialog owner) {
		this.owner = owner;
	}

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Passwords can only be included along with the username. Unchecking the username also
        // clears the password box, so it cannot stay ticked while greyed out.
        if (!owner.includeUsernameCheckbox.getSelection()) {
            owner.includePasswordsCheckbox.setEnabled(false);
            owner.includePasswordsCheckbox.setSelection(false);
        } else {
            owner.includePasswordsCheckbox.setEnabled(true);
        }
        // The URI text is rebuilt on every toggle, whichever way it went.
        owner.updateUriText();
    }
}
