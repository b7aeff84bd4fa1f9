package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "From URI..." button: asks for a connection string and fills the dialog from it.
 */
class ImportUriListener extends SelectionAdapter {

	final ConnectionDialog dialog;

	ImportUriListener(ConnectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		InputDialog input = new InputDialog(dialog.getShell(), "From URI",
				"Enter the connection string (mongodb:// or mongodb+srv://):", "",
				text -> text == null || text.isBlank() ? "" : null);
		if (input.open() == Window.OK) {
			dialog.importUri(input.getValue(), true);
		}
	}
}
