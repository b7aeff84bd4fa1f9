/*
 * Selection listener bound to one tab from a tab context menu; each selection passes that tab to
 * TabCloseUtils.closeTabsAfter.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;

class DetachTabListener extends SelectionAdapter {
	final TabItem2 tab;
	
	final TabContextMenuListener contextMenu;
	
	DetachTabListener(TabContextMenuListener contextMenu, TabItem2 tab) {
		this.contextMenu = contextMenu;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TabCloseUtils.closeTabsAfter(tab);
	}

}
