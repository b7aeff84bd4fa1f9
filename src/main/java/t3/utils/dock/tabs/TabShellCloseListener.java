/*
 * Shell-close handler that vetoes closing while any checked folder fails
 * TabCloseUtils.folderHasCloseableTabs; a host that can close checks every other host's folders
 * too.
 */
package t3.utils.dock.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import app.utils.TabCloseUtils;
import app.utils.settings.AppProperties;

class TabShellCloseListener extends ShellAdapter
{
	final TabContainer tabFolder;
	final ExecutionContext dockManager;
	
	TabShellCloseListener(ExecutionContext context, TabContainer folder) 
	{
		super();
		dockManager = context;			
		tabFolder = folder;
	}				

	@Override
	public void shellClosed(ShellEvent evt)
	{
		if (!evt.doit) return; 
		
		if (ExecutionContext.aborted)
			return;
		
		if (dockManager.canClose() && AppProperties.getInstance().isSessionRestoreEnabled())
			return;
		
		// the folders of all other hosts are checked too when this host can close
		List<TabContainer> folders = new ArrayList<>();
		folders.add(tabFolder);
		
		if (dockManager.canClose())
		{			
			for (ExecutionContext dm: ExecutionContext.getAllHosts())
			{
				for (TabContainer folder: dm.folders)
				{
					if (folder == tabFolder) continue;
					folders.add(folder);	
				}
			}
		}
			
		for (TabContainer folder: folders)
		{
			boolean succ = TabCloseUtils.folderHasCloseableTabs(folder);
			// The first failing folder vetoes the close and ends the loop; e.g. with three
			// folders, a failing second one leaves the third unchecked.
			evt.doit = evt.doit && succ;
			if (!succ)
				return;
		}
		
		// Setting the shared aborted flag makes later shellClosed calls return at once.
		if (dockManager.canClose())
			ExecutionContext.aborted = true;	
	}
}
