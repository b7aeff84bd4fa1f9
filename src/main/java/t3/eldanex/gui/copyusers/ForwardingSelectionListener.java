package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection on the watched widget marks the owner dirty, without checking what changed.
 */
class ForwardingSelectionListener extends SelectionAdapter {
	final PasswordEditor owner;

	ForwardingSelectionListener(PasswordEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setDirty(true);
	}
}
