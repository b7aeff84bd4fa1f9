/*
 * Selection handler that opens a JSON dialog on the owner's query text. It reformats the current
 * query using the editor tab width from EditorTextSettings and shows it in a JsonInputDialog. Only
 * when the user confirms with OK does it write the dialog's text back into the owner's
 * queryEditor; cancelling leaves the editor unchanged.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.datefilter.JsonInputDialog;
import t3.utils.settings.EditorTextSettings;
import t3.utils.editor2.IndentFormattingStrategy;

class JsonQueryEditorListener extends SelectionAdapter {
	final QueryBar owner;
	final Composite parent;
	JsonQueryEditorListener(QueryBar owner, Composite parent) { super() ;
		this.owner=owner;
		this.parent=parent;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		JsonInputDialog dialog = new JsonInputDialog (parent.getShell(), SWT.NONE, SWT.NONE);
		dialog.setDialogTitle("Query JSON Editor");
		dialog.setOkLabel(IDialogConstants.OK_LABEL);
		String query = owner.queryEditor.getText();
		EditorTextSettings textSettings = EditorTextSettings.getInstance();
		// Formatting runs on every open, so the dialog shows indented text even if the editor text
		// was not indented.
		String  normalizedQuery = IndentFormattingStrategy.formatCode(query,  textSettings.getEditorTabWidth());
		
		dialog.setText3(normalizedQuery);
        int retval = dialog.open();					
		if (retval ==  Window.OK) {
			// What is written back is the dialog's current text, including the user's edits, not
			// the formatted copy that was shown.
			String text = dialog.getText();
			owner.queryEditor.setText(text);				
		}
		
	}
}
