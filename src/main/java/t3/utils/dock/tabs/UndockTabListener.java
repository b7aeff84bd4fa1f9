/*
 * Context-menu handler that passes the chosen tab to the dock host's detachTab, finding the host
 * through the context menu listener that built the menu.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndockTabListener extends SelectionAdapter
{
	final TabItem2 tab;
	final TabContextMenuListener contextMenuListener;
	
	UndockTabListener(TabContextMenuListener cml, TabItem2 item2)
	{
		super();
		this.contextMenuListener = cml;
		this.tab = item2;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{								
		ExecutionContext context = contextMenuListener.dockManager;
		// A null location places the new shell over the old folder.
		context.detachTab(tab, null);		
	}
}
