package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credential.SshCredential;
import app.utils.ssh.SshCredentialContainer;
import app.utils.ssh.SshSession2;
import t3.utils.widgets.SwtUtils;

/**
 * SSH session panel embedded in a dialog, offering only password and private key modes, with no
 * extra options.
 */
class SshAuthenticationPanel extends SshSession2
{

	final SshAuthenticationDialog dialog;

	SshAuthenticationPanel(SshAuthenticationDialog dialog, Composite parentComposite, CredentialManager credentialManager, SshCredential currentSSHCredentials, String customIdString)
	{
		super(parentComposite, credentialManager, currentSSHCredentials, customIdString);
		this.dialog = dialog;
	}

	@Override
	protected String getNoProfileText()
	{
		return "No Profile";
	}

	@Override
	protected void onAuthModeChanged(SshCredentialContainer.AUTH_MODE authenticationMethod)
	{
		super.onAuthModeChanged(authenticationMethod);
		// Each mode shows different fields, so the dialog is laid out again to fit them.
		dialog.applySize();
	}

	@Override
	protected boolean hasValidationErrors()
	{
		// Always false, so updateState always enables the dialog's OK button.
		return false;
	}

	@Override
	protected Stream getInputFields()
	{
		return Stream.of(hostField, portField, userField, passwordField, privateKeyField, passphraseField, authModeField);
	}

	@Override
	public boolean isInDialog()
	{
		return true;
	}

	@Override
	protected void updateState()
	{
		if (isActive(sshConnectionField))
		{
			activate(connectionSection);
		}
		// The button may not exist yet or may already be disposed while the dialog is being built
		// or torn down.
		if (!SwtUtils.isWidgetDisposedOrNull(dialog.getButton(IDialogConstants.OK_ID)))
		{
			dialog.getButton(IDialogConstants.OK_ID).setEnabled(!hasValidationErrors());
		}
	}

	@Override
	protected void createFields(Composite parent)
	{
		addProfileRow(parent);
		addHostRow(parent);
		addUserRow(parent, false);
		addAuthModeRow(parent);
		addAuthModeOption(parent, SshCredentialContainer.AUTH_MODE.PASSWORD);
		addAuthModeOption(parent, SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
	}

	@Override
	protected boolean hasExtraOptions()
	{
		return false;
	}

}
