/*
 * Column label provider that uses a DocumentField's name as the cell text; any other element,
 * including null, gives an empty string.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class DocumentNameLabelProvider extends ColumnLabelProvider
{
    final IndexListEditor tableHost;

    DocumentNameLabelProvider(IndexListEditor tableHost)
    {
        this.tableHost = tableHost;
    }

    @Override
    public String getText(Object element)
    {
        if(!(element instanceof DocumentField))
        {
            return "";
        }
        return ((DocumentField)element).getName();
    }
}
