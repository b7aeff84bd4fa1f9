/*
 * Lets the user browse for a shell executable; a chosen file switches the panel to the
 * custom-executable radio and fills in its absolute path.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilter;
import t3.utils.widgets.FileOpenDialog;

class ExecutablePathListener extends SelectionAdapter {

	final ShellSettingsPanel panel;

	ExecutablePathListener(ShellSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
		var dlg = new FileOpenDialog(panel.getShell(), "Select Executable Path")
				.setFilters(FileFilter.ALL_FILES);
		
		var file = dlg.openFile();
		// Null means the dialog was cancelled, and then nothing changes.
		if (file != null) {
			panel.pathRadio.setSelection(false);
			panel.customExecutableRadio.setSelection(true);
			panel.executableText.setText(file.getAbsolutePath());
			// Puts the caret after the last character.
			panel.executableText.setSelection(file.getAbsolutePath().length());
			panel.executableText.setFocus();
		}
	}
}
