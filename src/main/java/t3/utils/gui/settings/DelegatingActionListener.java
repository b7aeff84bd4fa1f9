/*
 * Re-evaluates which fields of an EncryptionSettingsPanel are enabled whenever the listened widget
 * is selected, leaving the decision entirely to the panel's updateFieldEnablement.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that updates the owner's field enablement on selection.
 */
class DelegatingActionListener extends SelectionAdapter {

	final EncryptionSettingsPanel delegate;

	DelegatingActionListener(EncryptionSettingsPanel delegate) {
		this.delegate = delegate;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		delegate.updateFieldEnablement();
	}
}
