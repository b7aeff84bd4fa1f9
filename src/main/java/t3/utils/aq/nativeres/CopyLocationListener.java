package t3.utils.aq.nativeres;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the source location of the given node's stack frame to the clipboard.
 */
class CopyLocationListener extends SelectionAdapter
{
    /**
     * Fixed at construction, so every selection copies the location of this same node.
     */
    final StackTraceNode        node;
    final NativeResourceMonitor dialog;
    
    CopyLocationListener(NativeResourceMonitor dialog, StackTraceNode node)
    {
        this.dialog = dialog;
        this.node = node;
    }
    
    // @formatter:off
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.copyLocation(node);
    }
    // @formatter:on
}
