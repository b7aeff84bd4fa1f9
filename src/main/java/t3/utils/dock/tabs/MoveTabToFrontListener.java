package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the tab of the context menu to the first position of its folder, where it is selected.
 */
class MoveTabToFrontListener extends SelectionAdapter {
	final TabContextMenuListener contextMenu;
	final TabItem2 tab;

	MoveTabToFrontListener(TabContextMenuListener contextMenu, TabItem2 tab) {
		this.contextMenu = contextMenu;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The disposed check comes first, so getFolder is never asked of a disposed tab; a tab
		// already first needs no move.
		if (tab.isDisposed() || tab.getFolder().indexOf(tab) == 0)
			return;
		tab.moveToIndex(0);
	}
}
