/*
 * Routes clicks on the element column header to sortBy: a click while another column is active
 * sorts this one ascending, and each repeat click flips the direction.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortByElementListener extends SelectionAdapter {

    final TreeViewerColumn nameColumn;
    final NativeResourceMonitor dialog;

    SortByElementListener(NativeResourceMonitor dialog, TreeViewerColumn column) {
        this.dialog = dialog;
        nameColumn = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.sortBy(nameColumn.getColumn());
    }
}
