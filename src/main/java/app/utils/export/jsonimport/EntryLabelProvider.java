/*
 * Supplies the text and foreground color for ColumnRef rows of a CsvImportTab column list: the
 * text is the column's alias, and disabled columns are drawn in the owner's backgroundColor.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.graphics.Color;

import t3.utils.columns.LabelProviderBase;

/**
 * Label provider for column entries. Entries that are not enabled are shown
 * with the owner's alternate color.
 */
class EntryLabelProvider extends LabelProviderBase {

    final CsvImportTab owner;

    EntryLabelProvider(final CsvImportTab owner) {
        super();
        this.owner = owner;
    }

    public String getLabelText(final ColumnRef element) {
        return element.getAlias();
    }

    public Color getLabelForeground(final ColumnRef element) {
        Color color = super.getForeground(element);
        if (!(element).isEnabled()) {
            color = owner.backgroundColor;
        }
        return color;
    }

    @Override
    public Color getForeground(final Object element) {
        // The cast requires every element shown to be a ColumnRef.
        return getLabelForeground((ColumnRef)element);
    }

    @Override
    public String getText(final Object element) {
        return getLabelText((ColumnRef)element);
    }
}
