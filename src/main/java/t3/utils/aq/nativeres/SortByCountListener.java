/*
 * Routes clicks on the Count column header to sortBy, which either makes this the sort column in
 * ascending order or flips its direction, and then refreshes the viewer.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortByCountListener extends SelectionAdapter {

    final TreeViewerColumn countColumn;
    final NativeResourceMonitor dialog;

    SortByCountListener(NativeResourceMonitor dialog, TreeViewerColumn column) {
        this.dialog = dialog;
        countColumn = column;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        dialog.sortBy(countColumn.getColumn());
    }
}
