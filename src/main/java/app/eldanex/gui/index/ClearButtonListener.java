/*
 * Button selection listener that opens the tab's index editor by calling editIndex; the selection
 * event itself is not read.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Pops up an index-editor. */
class ClearButtonListener extends SelectionAdapter {

	final IndexManagerTab owner;

	ClearButtonListener(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.editIndex();
	}
}
