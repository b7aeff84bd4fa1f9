/*
 * Forwards clicks on one tree column to the index tab's sortByColumn, passing the column bound at
 * construction so the tab knows which column to sort.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class IndexColumnSortAdapter extends SelectionAdapter {
	
	final TreeColumn column;
	final IndexManagerTab tab;
	
	IndexColumnSortAdapter(final IndexManagerTab tab, TreeColumn column) {
		super();
		this.tab = tab;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		tab.sortByColumn(column);
	}
}
