package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import app.utils.settings.AppProperties;

/**
 * "Show on startup" check box of the connection manager.
 */
class ShowOnStartupListener extends SelectionAdapter {

	final ConnectionManagerDialog owner;
	final Button checkBox;

	ShowOnStartupListener(ConnectionManagerDialog owner, Button checkBox) {
		this.owner = owner;
		this.checkBox = checkBox;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Written and saved at once on each toggle, not when the manager closes.
		AppProperties.getInstance().setStartupWithCm(checkBox.getSelection());
		AppProperties.getInstance().saveProperties();
	}
}
