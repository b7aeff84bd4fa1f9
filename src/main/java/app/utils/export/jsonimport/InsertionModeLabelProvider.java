/*
 * Shows an import target's conflict policy: the long description in the cell and the policy name
 * in the tooltip.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class InsertionModeLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        final ImportTarget tmp = (ImportTarget) element;
        return tmp.getInsertionMode().toLongDescription();
    }

    @Override
    public String getToolTipText(Object element)
    {
        final ImportTarget tmp = (ImportTarget) element;
        // The tooltip uses the policy's toString, while the cell text uses toLongDescription.
        return "Mode: " + tmp.getInsertionMode()
            + "'\n\nDouble-click to change";
    }
}
