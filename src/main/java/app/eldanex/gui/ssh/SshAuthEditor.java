/*
 * Extends the SSH profile form for use inside SshProfileDialog. An auth-mode change also asks the
 * dialog to refresh its state, and the inherited button is enabled only when editing is allowed
 * and the profile uses a private key password.
 */
package app.eldanex.gui.ssh;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;
import app.utils.ssh.SshCredentialContainer.AUTH_MODE;

class SshAuthEditor extends SshProfileForm {
  final SshProfileDialog host;

  SshAuthEditor(SshProfileDialog host, Composite parent, SshCredential profile, Set profileNames) {
    super(parent, profile, profileNames);
    this.host = host;
  }

  @Override
  protected void onAuthModeChanged(AUTH_MODE mode) {
    super.onAuthModeChanged(mode);
    this.host.refreshState();
  }

  @Override
  protected void refreshEnabled() {
    super.refreshEnabled();
    this.button.setEnabled(!this.editState.isReadOnly() && ((SshCredential) this.profile).isUsePrivateKeyPassword());
  }
}
