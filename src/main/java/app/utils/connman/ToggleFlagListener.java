/*
 * Enables the certificate passphrase exactly when the "no passphrase" button is not selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleFlagListener extends SelectionAdapter {
	final CertificateDialog editor;
	
	ToggleFlagListener(CertificateDialog editor) {
		super();
		this.editor = editor;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.setPassphraseEnabled(!editor.noPassphraseButton.getSelection());
	}
}
