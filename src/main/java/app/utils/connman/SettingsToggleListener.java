package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsToggleListener extends SelectionAdapter {
	final AuthenticationPanel panel;
	
	SettingsToggleListener(AuthenticationPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Option controls are enabled exactly when the enable-options button is selected.
		panel.setOptionsEnabled(panel.enableOptionsButton.getSelection());
	}
}
