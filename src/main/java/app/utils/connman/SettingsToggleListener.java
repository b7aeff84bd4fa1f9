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
		// The session token row is shown exactly when "Include session token" is ticked.
		panel.setSessionTokenVisible(panel.sessionTokenCheckbox.getSelection());
	}
}
