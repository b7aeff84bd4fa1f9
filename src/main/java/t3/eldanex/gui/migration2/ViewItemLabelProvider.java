package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * The label provider for the tree items
 */
class ViewItemLabelProvider extends ColumnLabelProvider {

    final FieldTreeComposite owner;

    ViewItemLabelProvider(FieldTreeComposite owner) {
        this.owner = owner;
    }

    /**
     * Label, colour and tooltip all come from the element itself, so every element must be a
     * ViewNode.
     */
    @Override
    public String getText(Object element) {
        return ((ViewNode) element).getSubtitle();
    }

    @Override
    public Color getForeground(Object element) {
        return ((ViewNode) element).getColor();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((ViewNode) element).getTooltip();
    }

}
