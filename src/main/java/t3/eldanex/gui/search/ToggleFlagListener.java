/*
 * Each click flips the search view's advancedVisible flag, applies it to the view and stores it in
 * AppProperties.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

class ToggleFlagListener extends SelectionAdapter {
	final SearchView owner;

	ToggleFlagListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.advancedVisible = !owner.advancedVisible;
		owner.setAdvancedVisible(owner.advancedVisible);
		AppProperties.getInstance().setShowValueSearchAdvancedOptions(owner.advancedVisible);
		// saveProperties runs on every toggle, so the choice is written right away.
		AppProperties.getInstance().saveProperties();
	}
}
