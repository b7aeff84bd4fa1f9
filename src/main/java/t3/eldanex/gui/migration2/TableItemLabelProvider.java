package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * The label provider for table items
 */
class TableItemLabelProvider extends ColumnLabelProvider {
    final ClearListener owner;

    TableItemLabelProvider(ClearListener clearListener) {
        this.owner = clearListener;
    }

    @Override
    public String getText(Object element) {
        return ((AbsolutePathsListener) element).getLabel();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((AbsolutePathsListener) element).getToolTip();
    }

    /**
     * A highlight colour, when set, takes precedence over the normal foreground colour.
     */
    @Override
    public Color getForeground(Object element) {
        Color c = ((AbsolutePathsListener) element).getHighlightColor();
        if(c == null) c = ((AbsolutePathsListener)element).getForegroundColor();
        return c;
    }

    @Override
    public Color getBackground(Object element) {
        return ((AbsolutePathsListener) element).getBackgroundColor();
    }

}
