/*
 * Selection listener that asks the application window to open the composite the menu's tab
 * currently shows, looked up at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenContextListener extends SelectionAdapter {
	
	final ShellMenu shellMenu;
	
	OpenContextListener(final ShellMenu shellMenu) {
		this.shellMenu = shellMenu;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		shellMenu.appWindow.openObject(shellMenu.tab.getCurrentComposite());
	}
	
}
