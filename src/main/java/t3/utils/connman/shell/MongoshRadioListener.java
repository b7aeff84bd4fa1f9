/*
 * Disables the custom-executable field whenever this radio changes; SWT also fires on deselection,
 * so the 'mongosh' version refresh starts only while it is selected.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoshRadioListener extends SelectionAdapter {
	final ShellSettingsPanel panel;
	
	MongoshRadioListener(ShellSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setExecutableEnabled(false);
		
		if (panel.mongoshRadio.getSelection()) {
			panel.refreshMongoshVersion();
		}
	}
}
