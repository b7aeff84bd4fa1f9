/*
 * Focus handler that persists the dock host's active state whenever a watched control gains focus.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter
{
	final ExecutionContext dockManager;
	
	TabFocusListener(ExecutionContext context)
	{
		super();
		this.dockManager = context;
	}

	@Override
	public void focusGained(FocusEvent e)
	{					
		dockManager.persistActiveState();
	}

}
