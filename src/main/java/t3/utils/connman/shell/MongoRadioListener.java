/*
 * Disables the custom-executable field on any change of this radio; SWT also fires on deselection,
 * so the 'mongo' version refresh runs only while it is selected.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoRadioListener extends SelectionAdapter {
	final ShellSettingsPanel panel;
	
	MongoRadioListener(ShellSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setExecutableEnabled(false);
		
		if (panel.mongoRadio.getSelection()) {
			panel.refreshMongoVersion();
		}
	}
}
