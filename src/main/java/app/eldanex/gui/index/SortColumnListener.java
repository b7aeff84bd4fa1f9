/*
 * Passes a click on its tree column header to the tab's sortByColumn, so the index tree is sorted
 * by the column this listener was built with.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SortColumnListener extends SelectionAdapter {
	final TreeColumn column;
    final IndexManagerTab panel;
    
    SortColumnListener(IndexManagerTab panel, TreeColumn column) {
        this.panel = panel;
		this.column = column;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.sortByColumn(column);
    }
}
