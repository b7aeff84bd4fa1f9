/*
 * Selection listener for a tab context menu entry; each selection hands the tab it was built with
 * to TabCloseUtils.closeOtherTabs.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;

class CloseOtherTabsListener extends SelectionAdapter {
	final TabContextMenuListener contextMenu;
	
	final TabItem2 tab;
	
	CloseOtherTabsListener(TabContextMenuListener contextMenu, TabItem2 tab) {
		this.contextMenu = contextMenu;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TabCloseUtils.closeOtherTabs(tab);
	}

}
