/*
 * Clicking the custom-executable radio enables the path text field and its file-picker toolbar
 * through the panel.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecutableRadioListener extends SelectionAdapter {

	final ShellSettingsPanel panel;
	
	ExecutableRadioListener(ShellSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setExecutableEnabled(true);
	}
}
