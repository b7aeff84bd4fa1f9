/*
 * Selection listener that forwards the event to the connection tab and then has the tab update its
 * edit state, in that order.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler
	extends SelectionAdapter
{
	final ConnectionTab owner;

	SelectionHandler(ConnectionTab owner_)
	{
		owner = owner_;
	}

	@Override
	public void widgetSelected(SelectionEvent event_)
	{
		owner.onSelectionChanged(event_);
		owner.updateEditState();
	}
}
