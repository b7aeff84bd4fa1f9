/*
 * Supplies a cell's text as the node's count plus a trailing space, e.g. "5 ". Elements that are
 * not nodes get the default label text.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CountLabelProvider extends ColumnLabelProvider
{
    final NativeResourceMonitor dialog;
    
    CountLabelProvider(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public String getText(Object element)
    {
        if (element instanceof StackTraceNode)
            return ((StackTraceNode) element).getCount() + " ";
        else
            return super.getText(element);
    }
}
