package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * Creates connection dialogs on a given parent shell.
 */
class ConnectionDialogFactory {

	/**
	 * The parent shell for every dialog this factory creates. It is fixed at construction.
	 */
	final Shell shell;

	ConnectionDialogFactory(Shell shell) {
		this.shell = shell;
	}
}
