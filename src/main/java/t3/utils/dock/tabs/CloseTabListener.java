/*
 * Context-menu handler for one tab: on selection it disposes the tab, but only after
 * TabCloseUtils.canCloseTab allows it, so a refused check leaves the tab open.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;

class CloseTabListener extends SelectionAdapter
{
	final TabItem2 tab;
	final TabContextMenuListener contextMenuListener;
	
	CloseTabListener(TabContextMenuListener cml, TabItem2 item2)
	{
		super();
		this.contextMenuListener = cml;
		this.tab = item2;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{											
		if (TabCloseUtils.canCloseTab(tab))
			tab.dispose();										
	}
}
