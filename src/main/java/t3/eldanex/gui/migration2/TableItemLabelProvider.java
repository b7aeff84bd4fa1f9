/*
 * Supplies each tree node's subtitle, tooltip and colours straight from the node, so every element
 * must be an ImportTreeNode.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * The label provider for table items
 */
class TableItemLabelProvider extends ColumnLabelProvider {
    final DatasetTreePanel owner;

    TableItemLabelProvider(DatasetTreePanel clearListener) {
        this.owner = clearListener;
    }

    @Override
    public String getText(Object element) {
        return ((ImportTreeNode) element).getSubtitle();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((ImportTreeNode) element).getTooltipText();
    }

    @Override
    public Color getForeground(Object element) {
        Color c = ((ImportTreeNode) element).getTooltipColor();
        // The tooltip colour takes priority as the foreground; the node's own foreground colour is
        // used only when no tooltip colour is set.
        if(c == null) c = ((ImportTreeNode)element).getForegroundColor();
        return c;
    }

    @Override
    public Color getBackground(Object element) {
        return ((ImportTreeNode) element).getBackgroundColor();
    }

}
