/*
 * On selection, runs the default handler, switches the encryption panel to the key store, and only
 * then updates which fields are enabled, so enablement is computed after the switch.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchToKeyStoreListener extends SelectionAdapter {
	final EncryptionSettingsPanel panel;

	SwitchToKeyStoreListener(EncryptionSettingsPanel encryptionSettingsPanel) {
		panel = encryptionSettingsPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		panel.switchToKeyStore();
		panel.updateFieldEnablement();
	}
}
