/*
 * Selection handler that calls refresh on the collection selection dialog each time the control is
 * selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeRefreshListener extends SelectionAdapter
{
	final CollectionSelectDialog host;
	
	TreeRefreshListener(CollectionSelectDialog host)
	{
		this.host=host;
	}

	@Override public void widgetSelected(SelectionEvent e)
	{
		host.refresh();
	}
}
