/*
 * Appends the date-time placeholder token to the file-name field and moves the caret after it, so
 * typing continues past the token.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderToken;

class InsertDateTimeListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	InsertDateTimeListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	public void widgetSelected(SelectionEvent event) {
		dialog.fileNameField.setText(dialog.fileNameField.getText()
				+ PlaceholderToken.DATETIME.getKey());
		dialog.moveCaretToEnd();
	}

}
