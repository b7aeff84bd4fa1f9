/*
 * Expands the whole subtree under the node given at construction, to every level, whenever its
 * widget is selected.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllAdapter extends SelectionAdapter
{
    final StackTraceNode        node;
    final NativeResourceMonitor dialog;
    
    ExpandAllAdapter(NativeResourceMonitor dialog, StackTraceNode node)
    {
        this.dialog = dialog;
        this.node = node;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Painting is paused during the expansion and switched back on in the finally block, even
        // if the expansion throws.
        dialog.treeViewer.getTree().setRedraw(false);
        
        try
        {
            dialog.treeViewer.expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
        }
        finally
        {
            dialog.treeViewer.getTree().setRedraw(true);
        }        
    }        
    // @formatter:on
}
