package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the proxy checkbox's current selection to setProxyFieldsEnabled on the owning panel.
 */
class ForwardSelectionListener2 extends SelectionAdapter {
	final ActionPanel owner;

	ForwardSelectionListener2(ActionPanel actionPanel) {
		owner = actionPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setProxyFieldsEnabled(owner.useProxyCheck.getSelection());
	}
}
