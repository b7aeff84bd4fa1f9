/*
 * Selection handler for a dock host: when the selected item is a live TabItem2 it calls that tab's
 * runDeferred, while other widgets, null items and disposed tabs are ignored.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.SwtUtils;

class ItemSelectListener extends SelectionAdapter
{
	final ExecutionContext dockManager;

	ItemSelectListener(ExecutionContext context)
	{
		super();
		dockManager = context;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{					
		Widget widget = e.item;
				
		if (widget instanceof TabItem2)
		{
			if (SwtUtils.isWidgetDisposedOrNull(widget))
				return;
			
			TabItem2 item = (TabItem2) widget;
			item.runDeferred();
		}	
	}
}
