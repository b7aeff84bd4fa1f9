/*
 * Closes the shell held in parent when that shell loses activation and, on Windows, then activates
 * the shell held in popup. QueryDialog passes its popup shell first and the owner shell second.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;

class ShellCloseListener extends ShellAdapter {

	final Shell parent;
	final Shell popup;

	ShellCloseListener(Shell shell, Shell shell1) {
		this.parent = shell;
		this.popup = shell1;
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		parent.close();
		if ( Platform2.isWindows()) {
			popup.setActive();
		}
	}
}
