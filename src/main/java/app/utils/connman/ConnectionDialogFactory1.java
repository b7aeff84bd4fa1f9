package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * Creates connection dialogs on a given parent shell.
 */
class ConnectionDialogFactory1 {

	final Shell shell;

	ConnectionDialogFactory1(Shell shell) {
		this.shell = shell;
	}
}
