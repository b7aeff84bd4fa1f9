package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * The label provider for the tree items
 */
class ViewItemLabelProvider extends ColumnLabelProvider {

    final MaskingRule owner;

    ViewItemLabelProvider(MaskingRule owner) {
        this.owner = owner;
    }

    /**
     * Label, colour and tooltip all come from the element itself, so every element must be a
     * DocsViewController.
     */
    @Override
    public String getText(Object element) {
        return ((DocsViewController) element).getLabel();
    }

    @Override
    public Color getForeground(Object element) {
        return ((DocsViewController) element).getColor();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((DocsViewController) element).getToolTip();
    }

}
