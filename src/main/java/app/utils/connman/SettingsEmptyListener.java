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
		if(panel.selectionHandler != null) {}
	}
}
