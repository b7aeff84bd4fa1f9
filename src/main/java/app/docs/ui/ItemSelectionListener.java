/*
 * Context menu handler that keeps the item given by ContextMenuBuilder and, when selected, shows
 * its field details through the builder's owner view. The cast requires the item to be an
 * ExampleValue.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.chart.data.ExampleValue;

class ItemSelectionListener extends SelectionAdapter
{
	final Object item;
	final ContextMenuBuilder parent;
	ItemSelectionListener(ContextMenuBuilder parent,Object item)
	{
		super();
		this.parent=parent;
		this.item=item;
	}
	@Override public void widgetSelected(SelectionEvent event)
	{
		parent.owner.showFieldDetails((ExampleValue)item);
	}
}
