/*
 * Column label provider that expects every tree element to be a ViewNode and takes its icon and
 * text straight from the node; any other element type fails the cast.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class ItemLabelProvider extends ColumnLabelProvider {
    final FieldTreeComposite owner;

    ItemLabelProvider(FieldTreeComposite owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        return ((ViewNode)element).getImage();
    }

    @Override
    public String getText(Object element) {
        return ((ViewNode)element).getLabel();
    }
}
