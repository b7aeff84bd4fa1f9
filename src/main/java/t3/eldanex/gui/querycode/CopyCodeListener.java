/*
 * Copy button listener that records the interaction, then puts the editor's current text, as
 * shown, on the clipboard.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;

class CopyCodeListener extends SelectionAdapter {

	final QueryCodeWidget owner;

	CopyCodeListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onUserInteraction();
		Clipboard2.copyText(owner.editor.getText());
	}

}
