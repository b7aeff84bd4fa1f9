/*
 * Hands a selection in the language combo to onLanguageChanged, which regenerates the code and
 * then saves or reverts the language.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageSelectionListener extends SelectionAdapter {

	final QueryCodeWidget owner;

	LanguageSelectionListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onLanguageChanged();
	}

}
