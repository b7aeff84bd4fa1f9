package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class Serializable2 extends SelectionAdapter {
	final ConnectionDialog page;
	
	Serializable2(ConnectionDialog page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.updateProxyFields();
	}
}
