package t3.eldanex.gui.actions;

import java.util.function.BiFunction;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Header click on a bookmark column: the panel sorts by the column's function, and a repeated
 * click on the same column cycles the direction.
 */
class SortColumnListener extends SelectionAdapter {
    final BookmarkPanel panel;
    final BiFunction sortFunction;
    final TreeColumn column;

    SortColumnListener(BookmarkPanel panel, BiFunction sortFunction, TreeColumn column) {
        this.panel = panel;
        this.sortFunction = sortFunction;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Set first, so applySort for this column sorts with this column's function rather than
        // the previous one.
        panel.sortComparator.setSortFunction(sortFunction);
        panel.applySort(column);
    }
}
