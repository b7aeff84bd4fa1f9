/*
 * Label provider shared by both tables of a selection page: text is the element's toString, or
 * empty for null, and every row shows the page's item image.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class CursorContext extends ColumnLabelProvider
{
    final SelectionHandler owner;

    CursorContext(SelectionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public String getText(Object element)
    {
        return element != null ? element.toString() : "";
    }

    @Override
    public Image getImage(Object element)
    {
        return owner.getItemImage();
    }
}
