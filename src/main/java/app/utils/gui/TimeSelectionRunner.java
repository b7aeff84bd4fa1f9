/*
 * Inserts the time placeholder token into the owning TokenizedTextField each time the widget it
 * listens to is selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderToken;

class TimeSelectionRunner extends SelectionAdapter {
	final TokenizedTextField owner;
	TimeSelectionRunner(TokenizedTextField owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.insertToken(PlaceholderToken.TIME);
	}
}
