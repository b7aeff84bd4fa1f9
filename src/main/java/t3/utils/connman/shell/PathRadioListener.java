/*
 * Choosing the PATH option disables the custom-executable text field and its file-picker toolbar.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathRadioListener extends SelectionAdapter {
	final ShellSettingsPanel panel;

	PathRadioListener(ShellSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setExecutableEnabled(false);
	}
}
