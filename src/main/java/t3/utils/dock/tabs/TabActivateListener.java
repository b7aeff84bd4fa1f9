/*
 * Selection handler on folders that always persists the host's active state; a folder on this
 * host's shell is first moved to index 0 of deprecatedFolders, removed beforehand so it appears
 * once.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class TabActivateListener extends SelectionAdapter
{
	final Shell shell;
	final ExecutionContext dockManager;

	TabActivateListener(ExecutionContext context, Shell shell)
	{
		super();
		dockManager = context;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		TabContainer folder = (TabContainer) e.widget;

		if (folder.getShell() == shell)
		{
			dockManager.deprecatedFolders.remove(folder);
			dockManager.deprecatedFolders.add(0, folder);
		}

		dockManager.persistActiveState();
	}
}
