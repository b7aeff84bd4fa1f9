/*
 * Selection listener that shows server information through the menu's application window, without
 * a specific address.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewTheme extends SelectionAdapter {
	
	final ShellMenu shellMenu;
	
	ViewTheme(final ShellMenu shellMenu) {
		this.shellMenu = shellMenu;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		shellMenu.appWindow.showServerInfo();
	}
	
}
