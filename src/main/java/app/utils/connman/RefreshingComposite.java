package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import app.utils.ssh.SshPanel;

// Extension to the panel to consistently refresh the SSL panel after the SSH panel opens or closes
class RefreshingComposite extends SshPanel {

    final SshTabFactory owner;

    RefreshingComposite(final SshTabFactory owner, final Composite parent) {
        super(parent);
        this.owner = owner;
    }

    @Override
    protected void onSshToggled(final boolean sshWasClicked) {
        // The base class handles the toggle first. The SSL panel is then committed so it reflects
        // the new SSH state.
        super.onSshToggled(sshWasClicked);
        this.owner.dialog.sslPanel.commit();
    }
};
