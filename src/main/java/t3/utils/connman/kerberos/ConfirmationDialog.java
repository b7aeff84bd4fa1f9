/*
 * JFace message dialog for a JAAS ConfirmationCallback that writes the pressed button's id into
 * the callback as the selected index and then closes.
 */
package t3.utils.connman.kerberos;

import javax.security.auth.callback.ConfirmationCallback;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class ConfirmationDialog extends MessageDialog {
	final KerberosCallbackHandler handler;
	final ConfirmationCallback callback;

	ConfirmationDialog(KerberosCallbackHandler kerberosCallbackHandler, Shell shell, String dialogTitle, Image image, String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex, ConfirmationCallback callback) {
		super(shell, dialogTitle, image, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		
		this.handler = kerberosCallbackHandler;
		this.callback = callback;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// MessageDialog gives each button the index of its label as id, so the id is the position
		// in the options array passed as labels.
		callback.setSelectedIndex(buttonId);
		
		close();
	}
}
