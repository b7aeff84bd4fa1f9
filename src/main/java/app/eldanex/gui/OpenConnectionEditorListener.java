/*
 * Selection listener bound at construction to one server address, given as the tunnel parameter;
 * each selection shows that server's information through the application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress2;

class OpenConnectionEditorListener extends SelectionAdapter {
	
	final ShellMenu shellMenu;
	final ServerAddress2 address;
	
	OpenConnectionEditorListener(final ShellMenu shellMenu, final ServerAddress2 tunnel) {
		this.shellMenu = shellMenu;
		address = tunnel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		shellMenu.appWindow.showServerInfoOf(address);
	}
	
}
