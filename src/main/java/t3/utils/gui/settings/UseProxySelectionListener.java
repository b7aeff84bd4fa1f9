package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the proxy checkbox's current selection to setProxyFieldsEnabled on the owning panel.
 */
class UseProxySelectionListener extends SelectionAdapter {
	final ActionPanel owner;

	UseProxySelectionListener(ActionPanel actionPanel) {
		owner = actionPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reads the checkbox at event time: unchecked disables the proxy fields, checked enables
		// them.
		owner.setProxyFieldsEnabled(owner.useProxyCheck.getSelection());
	}
}
