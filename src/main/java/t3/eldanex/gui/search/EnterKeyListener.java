/*
 * Key handler on the search field that starts the search view's search when Enter is pressed over
 * non-empty text.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	final SearchView owner;

	EnterKeyListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Return or keypad Enter
		if (!owner.searchText.getText().isEmpty()
				&& (e.keyCode == 13 || e.keyCode == 16777296)) {
			// Clearing doit stops SWT from passing the key on to the widget's default handling.
			e.doit = false;
			owner.runSearch();
		}
	}
}
