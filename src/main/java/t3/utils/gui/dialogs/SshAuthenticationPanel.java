/*
 * SSH profile panel made for use inside SshAuthenticationDialog. It offers a profile combo, host,
 * username, a password or private-key mode choice and a key path. The panel always reports itself
 * as valid. After each base-class control update it resizes the dialog and re-enables the OK
 * button.
 */
package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credential.SshCredential;
import app.utils.ssh.SshCredentialContainer;
import app.utils.ssh.SshProfilePanel;
import t3.utils.widgets.SwtUtils;

class SshAuthenticationPanel extends SshProfilePanel
{

	final SshAuthenticationDialog dialog;

	SshAuthenticationPanel(SshAuthenticationDialog dialog, Composite parentComposite, CredentialManager credentialManager, SshCredential currentSSHCredentials, String customIdString)
	{
		super(parentComposite, credentialManager, currentSSHCredentials, customIdString);
		this.dialog = dialog;
	}

	@Override
	protected String getNewProfileLabel()
	{
		// Label shown for the profile combo entry that stands for no saved profile.
		return "No Profile";
	}

	@Override
	public boolean isInvalid()
	{
		// Always false, so updateControls always enables the dialog's OK button.
		return false;
	}

	protected Stream getInputFields()
	{
		return Stream.of(hostField, usernameField, passwordField, keyPathField, keyPasswordField, authModeCombo);
	}

	public boolean isInDialog()
	{
		return true;
	}

	/**
	 * Runs when the tunnel switch or the authentication mode changes.
	 */
	@Override
	public void updateControls()
	{
		super.updateControls();
		// Each mode enables different fields, so the dialog is laid out again to fit them.
		dialog.applySize();
		// The OK button may not exist yet or may be disposed when an update fires, so it is
		// checked before use.
		if (!SwtUtils.isWidgetDisposedOrNull(dialog.getButton(IDialogConstants.OK_ID)))
		{
			dialog.getButton(IDialogConstants.OK_ID).setEnabled(!isInvalid());
		}
	}

	@Override
	protected void createControls(Composite parent)
	{
		// Controls are created in this order, which sets their top-to-bottom order in the panel.
		createProfileCombo(parent);
		createHostFields(parent);
		createUsernameField(parent);
		createAuthModeButton(parent, SshCredentialContainer.AUTH_MODE.PASSWORD);
		createAuthModeButton(parent, SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
		createKeyPathField(parent);
	}

	protected boolean hasExtraOptions()
	{
		// No extra options section in the dialog version of the panel.
		return false;
	}

}
