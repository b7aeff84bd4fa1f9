package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener3 extends SelectionAdapter {
	final ConnectionDialog page;
	
	RefreshListener3(ConnectionDialog page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.updateProxyFields();
	}
}
