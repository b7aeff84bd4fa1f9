package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsEmptyListener extends SelectionAdapter {
	final AuthenticationPanel panel;
	
	SettingsEmptyListener(AuthenticationPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The X.509 hint links to the SSL tab; the dialog that hosts the panel decides how to show it.
		if (panel.sslTabOpener != null) {
			panel.sslTabOpener.run();
		}
	}
}
