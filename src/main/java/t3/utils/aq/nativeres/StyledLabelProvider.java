/*
 * Gives each node its prebuilt styled label, and reuses that label's plain text as both the cell
 * text and the tooltip.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider
{
    final NativeResourceMonitor dialog;
    
    StyledLabelProvider(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public String getText(Object element)
    {
        return getStyledText(element).toString();
    }
    
    public StyledString getStyledText(Object element)
    {
        // Elements that are not StackTraceNode objects get no styled text.
        if (element instanceof StackTraceNode)
            return ((StackTraceNode) element).getLabel();
        else
            return null;
    }
    
    @Override
    public String getToolTipText(Object element)
    {
        // The tooltip repeats the full label text that is shown in the cell.
        return getText(element);
    }
}
