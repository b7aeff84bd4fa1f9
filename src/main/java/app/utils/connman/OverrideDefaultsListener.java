package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Override default settings" check box of the Kerberos panel: shows the service name, realm,
 * KDC and canonicalization rows while it is ticked.
 */
class OverrideDefaultsListener extends SelectionAdapter {
	final AuthenticationPanel owner;

	OverrideDefaultsListener(AuthenticationPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reads the state after the click, so ticking shows the rows and unticking hides them
		// again.
		owner.setKerberosControlsVisible(owner.overrideDefaultsCheckbox.getSelection());
	}
}
