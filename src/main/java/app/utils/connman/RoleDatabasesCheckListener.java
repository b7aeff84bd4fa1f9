package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Always show all databases defined in roles" check box: keeps the panel's copy of the state.
 */
class RoleDatabasesCheckListener extends SelectionAdapter {
	final AuthenticationPanel owner;

	RoleDatabasesCheckListener(AuthenticationPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Copied on every toggle, so the field always matches the check box.
		owner.showRoleDatabases = owner.showRoleDatabasesCheckbox.getSelection();
	}
}
