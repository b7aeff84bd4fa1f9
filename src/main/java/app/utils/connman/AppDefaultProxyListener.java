/*
 * Refreshes the connection dialog's proxy fields whenever the application-default proxy control is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppDefaultProxyListener extends SelectionAdapter {
	final ConnectionDialog page;
	
	AppDefaultProxyListener(ConnectionDialog page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.updateProxyFields();
	}
}
