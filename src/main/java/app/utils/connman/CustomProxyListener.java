/*
 * Refreshes the connection dialog's proxy fields whenever the custom proxy control is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomProxyListener extends SelectionAdapter {
	final ConnectionDialog page;
	
	CustomProxyListener(ConnectionDialog page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.updateProxyFields();
	}
}
