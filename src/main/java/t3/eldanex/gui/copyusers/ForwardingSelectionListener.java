package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Validate JSON" button: parses the custom data and reports the outcome.
 */
class ForwardingSelectionListener extends SelectionAdapter {
	final PasswordEditor owner;

	ForwardingSelectionListener(PasswordEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.parseCustomData(true);
	}
}
