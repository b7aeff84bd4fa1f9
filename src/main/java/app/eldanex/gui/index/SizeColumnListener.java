/*
 * Forwards a header click on the column given at construction to the tab's sortByColumn, which
 * reorders the index tree by that column.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SizeColumnListener extends SelectionAdapter {
	final TreeColumn column;
    final IndexManagerTab panel;
    
    SizeColumnListener(IndexManagerTab panel, TreeColumn column) {
        this.panel = panel;
		this.column = column;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.sortByColumn(column);
    }
}
