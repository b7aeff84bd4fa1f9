/*
 * Bookkeeping record that binds one column model to the JFace viewer column and SWT table column
 * created for it, together with the listeners attached to that column.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.TableColumn;

class ColumnHolder {
    public final TableColumn tableColumn;
    public final TableViewerColumn viewerColumn;
    public ColumnModel column;
    public CellLabelProvider labelProvider;
    public int index;
    /**
     * Taken once from the constructor's index and never changed, while the public index field
     * stays writable, so the two can record the starting and the current position.
     */
    public final int originalIndex;

    public SelectionAdapter selectionAdapter;
    public ControlAdapter controlAdapter;

    final TableColumnsHost owner;

    public ColumnHolder(TableColumnsHost owner, ColumnModel column, TableViewerColumn vc, int index) {
        this.owner = owner;
        this.column = column;
        this.viewerColumn = vc;
        // The SWT column is read from the viewer column once, and both fields are final, so they
        // always refer to the same widget.
        this.tableColumn = vc.getColumn();
        this.index = index;
        this.originalIndex = index;
    }
}
