package app.utils.connman;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds the SSH tab of the connection dialog and hands the panel to the dialog.
 */
class SshTabFactory implements Function<Composite, Composite> {

	final ConnectionDialog dialog;

	SshTabFactory(ConnectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Composite apply(Composite parent) {
		RefreshingComposite panel = new RefreshingComposite(this, parent);
		// Stored on the dialog before returning, so each call replaces the dialog's earlier panel.
		dialog.sshTunnel = panel;
		return panel;
	}
}
