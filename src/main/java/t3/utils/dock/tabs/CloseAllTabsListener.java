/*
 * Context-menu handler that, on selection, passes the folder held by its TabContextMenuListener to
 * TabCloseUtils.folderHasCloseableTabs; the listener reference is kept only to reach that folder.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;

class CloseAllTabsListener extends SelectionAdapter
{
	final TabContextMenuListener contextMenuListener;
	
	CloseAllTabsListener(TabContextMenuListener cml)
	{
		super();		
		this.contextMenuListener = cml;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{															
		TabCloseUtils.folderHasCloseableTabs(contextMenuListener.tabFolder);
	}
	
}
