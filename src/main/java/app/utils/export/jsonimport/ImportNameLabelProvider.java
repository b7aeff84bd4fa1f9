/*
 * Labels import nodes in a tree column with their current name, and builds a tooltip that names
 * the target database or collection.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ImportNameLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        final ImportNode tmp = (ImportNode) element;
        return tmp.getName();
    }

    @Override
    public String getToolTipText(Object element)
    {
        final ImportNode tmp = (ImportNode) element;
        // A node without a parent is a database; otherwise the parent's name is the database that
        // holds this collection.
        if (tmp.getParent() == null) {
            return "This database will be imported as '"
                + tmp.getName() + "'\n\nClick to rename";
        }
        else {
            final String scname = tmp.getParent().getName();
            return "This collection will be imported as '"
                + tmp.getName() + "' in database '" + scname + "'\n\nClick to rename";
        }
    }
}
