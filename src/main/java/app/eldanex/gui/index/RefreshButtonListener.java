/*
 * Button listener that triggers the tab's copyIndex action whenever the button is selected; the
 * event is not inspected.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the copy action on selection. */
class RefreshButtonListener extends SelectionAdapter {

	final IndexManagerTab owner;

	RefreshButtonListener(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.copyIndex();
	}
}
