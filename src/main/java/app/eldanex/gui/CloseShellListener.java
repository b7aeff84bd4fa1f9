/*
 * Selection listener that closes the shell returned by AppWindow.getShell; SWT's close sends a
 * close event that shell listeners can veto through doit.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseShellListener extends SelectionAdapter {
	
	final ShellMenu shellMenu;
	
	CloseShellListener(final ShellMenu shellMenu) {
		this.shellMenu = shellMenu;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		AppWindow.getShell().close();
	}
	
}
