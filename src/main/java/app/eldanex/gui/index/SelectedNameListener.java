/*
 * On selection, reloads the tab's index list with the selected index's name, or with an empty
 * string when nothing is selected.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Updates info for the current selection. */
class SelectedNameListener extends SelectionAdapter {

	final IndexManagerTab owner;

	SelectedNameListener(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.refreshIndexes(owner.selectedIndex!=null?owner.selectedIndex.getName():"");
	}
}
