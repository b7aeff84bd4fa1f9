/*
 * Column label provider that shows a DocumentField's value through toString, and an empty string
 * when the value is null or the element is not a DocumentField.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class ValueLabelProvider extends ColumnLabelProvider
{
    final IndexListEditor tableHost;

    ValueLabelProvider(IndexListEditor tableHost)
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

        // Any value type is shown by its own toString, so numbers and nested objects appear in
        // their default text form.
        Object value = ((DocumentField)element).getValue();
        if(null != value)
        {
            return value.toString();
        }
        else
        {
            return "";
        }
    }
}
