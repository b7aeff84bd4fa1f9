/*
 * Supplies a tree column's text by asking the owning ExportView for the element's type label, with
 * an empty string for null.
 */
package app.docs.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class NodeLabelProvider extends ColumnLabelProvider
{
    final ExportView owner;

    NodeLabelProvider(ExportView owner)
    {
        this.owner = owner;
    }

    @Override
    public String getText(final Object element)
    {
        if (element != null)
        {
            return this.owner.getTypeLabel(element);
        }
        else
        {
            return "";
        }
    }
}
