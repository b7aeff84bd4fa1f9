package app.utils.connman;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * When the connection manager is first activated and the clipboard holds a connection string,
 * offers to create a connection from it.
 */
class ModifiersContext extends ShellAdapter {

	final ConnectionManagerDialogBase dialog;
	final Shell shell;

	ModifiersContext(ConnectionManagerDialogBase dialog, Shell shell) {
		this.dialog = dialog;
		this.shell = shell;
	}

	@Override
	public void shellActivated(ShellEvent e) {
		// The flag is cleared on the first activation, so the offer comes once, not on every later
		// activation.
		if (!dialog.visibleFlag) {
			return;
		}
		// Cleared before the manager check, so a dialog without a ConnectionManager2 also uses up
		// the flag.
		dialog.visibleFlag = false;
		if (!(dialog.getManager() instanceof ConnectionManager2)) {
			return;
		}
		final Clipboard clipboard = new Clipboard(shell.getDisplay());
		final String text;
		try {
			text = (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			// The clipboard holds native resources and is disposed even when reading fails.
			clipboard.dispose();
		}
		if (text == null) {
			return;
		}
		final String uri = text.strip();
		// The prompt only comes up for text with one of the two schemes, checked after trimming.
		if ((uri.startsWith("mongodb://") || uri.startsWith("mongodb+srv://"))
				&& ConnectionManagerDialogBase.promptCreateFromClipboard(shell)) {
			((ConnectionManager2) dialog.getManager()).createConnectionFromUri(new Connection4(), uri);
		}
	}
}
