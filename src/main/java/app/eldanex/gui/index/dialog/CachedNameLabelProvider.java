/*
 * Column label provider that shows a DocumentField's name, or an empty string for any other
 * element, and asks the panel to update its field combo each time a field's text is requested.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class CachedNameLabelProvider extends ColumnLabelProvider
{
    final IndexedFieldsPanel panel;

    CachedNameLabelProvider(IndexedFieldsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public String getText(final Object element)
    {
        if (element instanceof DocumentField)
        {
            DocumentField field = (DocumentField) element;

            // Called once per field label request, before the name is returned, so the combo is
            // refreshed as field rows are labelled.
            panel.updateFieldCombo();

            return field.getName();
        }

        return "";
    }
}
