/*
 * Context-menu handler that splits the dock at the chosen tab by calling the host's splitTab with
 * SWT.HORIZONTAL, reaching the host through the context menu listener.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SplitVerticalListener extends SelectionAdapter
{
	final TabItem2 tab;
	final TabContextMenuListener contextMenuListener;
	
	SplitVerticalListener(TabContextMenuListener cml, TabItem2 item2)
	{
		super();
		this.contextMenuListener = cml;
		this.tab = item2;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{								
		ExecutionContext manager = contextMenuListener.dockManager;
		// A horizontal sash puts the new folder beside the old one.
		manager.splitTab(tab, SWT.HORIZONTAL);
	}
}
