/*
 * Orders tree rows by the tree's current sort column: by label text for the name column and by
 * count for the count column. The order is reversed when the tree's sort direction is SWT.DOWN.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSorter extends ViewerComparator
{
    final TreeViewerColumn      nameColumn;
    final TreeViewerColumn      countColumn;
    final NativeResourceMonitor dialog;

    ColumnSorter(NativeResourceMonitor dialog, TreeViewerColumn col1, TreeViewerColumn col2)
    {
        this.dialog = dialog;
        this.nameColumn = col1;
        this.countColumn = col2;
    }

    // @formatter:off
    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        Tree       tree   = dialog.treeViewer.getTree();
        TreeColumn column = tree.getSortColumn();
        StackTraceNode  n1     = (StackTraceNode)e1;
        StackTraceNode  n2     = (StackTraceNode)e2;
        // Stays 0, treating the two rows as equal, when neither column is the current sort column.
        int        result = 0;
            
        if (column == nameColumn.getColumn())
        {
            // The comparison is case-sensitive, so a "TOTAL" label sorts before labels starting
            // with "java".
            result = n1.getLabel().getString().compareTo(n2.getLabel().getString());
        }
        else if (column == countColumn.getColumn())
        {
            result = Integer.compare(n1.getCount(), n2.getCount());
        }
            
        if (tree.getSortDirection() == SWT.DOWN) 
        {
            // For example, counts 3 and 5 compare to -1, which is negated to 1, so the larger
            // count comes first.
            result = -1 * result;
        }

        return result;
    }
    // @formatter:on
}
