package app.utils.docsview;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Table;

/**
 * Records the table's selection index on each
 * selection change, keeping the previous one.
 */
class TableSelectionTracker implements ISelectionChangedListener
{
	/**
	 * Only the selection index is read from the table, never its items.
	 */
	final Table table;
	final FocusableTableViewer state;
	
	TableSelectionTracker( FocusableTableViewer state_, Table table_ )
	{
		state = state_;
		table = table_;
	}
	
	@Override
	public void selectionChanged( SelectionChangedEvent evt )
	{
		// The order matters: the old lastRow moves into currentRow before lastRow is overwritten.
		state.currentRow = state.lastRow;
		// Yields -1 when nothing is selected, and that value is stored as is.
		state.lastRow = table.getSelectionIndex();
	}
}
