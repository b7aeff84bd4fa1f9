/*
 * Lets the user browse for a mongorc.js file, offering a JavaScript filter before all files; a
 * chosen file ticks the mongorc checkbox, fills in its absolute path and enables the text field.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilter;
import t3.utils.widgets.FileOpenDialog;

class MongorcPathListener extends SelectionAdapter {

	final ShellSettingsPanel panel;
	
	MongorcPathListener(ShellSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
		var dlg = new FileOpenDialog(panel.getShell(), "Select mongorc.js Path")
				.setFilters(FileFilter.JAVASCRIPT_FILES, FileFilter.ALL_FILES);
		

		var file = dlg.openFile();
		// Null means the dialog was cancelled.
		if (file != null) {
			panel.mongorcCheck.setSelection(true);
			panel.mongorcText.setText(file.getAbsolutePath());
			// Puts the caret after the last character.
			panel.mongorcText.setSelection(file.getAbsolutePath().length());
			panel.mongorcText.setEnabled(true);
			panel.mongorcCheck.setSelection(true);
			panel.mongorcText.setFocus();
		}
	}
}
