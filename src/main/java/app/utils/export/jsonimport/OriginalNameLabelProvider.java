package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Name column of the import tree: the database or collection name as found in the source.
 */
class OriginalNameLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        // The editable "Import as" name is getName. This column keeps the source name.
        return ((ImportNode) element).getOriginalName();
    }
}
