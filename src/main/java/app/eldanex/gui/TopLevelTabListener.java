/*
 * On selection, makes the top-level tab the owner's focus area before opening the edit view of the
 * owner's view info for its connection and database.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class TopLevelTabListener extends SelectionAdapter {
	final ViewTab owner;

	TopLevelTabListener(ViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.getAppWindow().openEditViewOf(owner.getConnection(), owner.getDatabaseName(), owner.viewInfo);
	}
}
