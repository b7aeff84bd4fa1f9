package app.utils.connman;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a new name of a connection folder; without an initial value the field starts with the
 * folder's current name.
 */
class NamedInputDialog extends InputDialog {

	final ConnectionManager manager;
	final Connection2 item;

	NamedInputDialog(ConnectionManager manager, Shell parentShell, String title, String message, String initialValue,
			IInputValidator validator, Connection2 item) {
		// super must come first, so the fallback to the folder name is worked out inside its
		// argument list.
		super(parentShell, title, message,
				initialValue == null || initialValue.isEmpty() ? (item == null ? "" : item.getName()) : initialValue, validator);
		this.manager = manager;
		this.item = item;
	}
}
