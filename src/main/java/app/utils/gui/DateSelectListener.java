/*
 * Selection listener that inserts the date placeholder token into its TokenizedTextField owner
 * each time the widget it is attached to is selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderToken;

class DateSelectListener extends SelectionAdapter {
	final TokenizedTextField owner;

	DateSelectListener(TokenizedTextField owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.insertToken(PlaceholderToken.DATE);
	}
}
