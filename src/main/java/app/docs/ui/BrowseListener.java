/*
 * Forwards a click on the dialog's file-picker tool item to browseOutputFile, which opens the
 * save-file chooser.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseListener extends SelectionAdapter {

	final DocumentDialog dialog;

	BrowseListener(DocumentDialog wu) {
		dialog = wu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// "Durchsuchen"-Button wurde gedrückt
		dialog.browseOutputFile();
	}

}
