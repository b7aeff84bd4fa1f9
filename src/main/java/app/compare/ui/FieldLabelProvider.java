/*
 * Renders one match-field cell. For a FieldMapping row it takes the value stored under the
 * column's field name, converts it to strict JSON and escapes it for display; any other row shows
 * an empty cell.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMapping;
import app.compare.FieldMatchRule;
import t3.utils.datefilter.StringEscaper;

class FieldLabelProvider extends ColumnLabelProvider {
    final FieldMatchRule column;
    final ComparePanel panel;

    FieldLabelProvider(ComparePanel panel, FieldMatchRule column) {
        this.panel = panel;
        this.column = column;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldMapping) {
            FieldMapping source = (FieldMapping) element;
            return StringEscaper.TextEscaper.escape(
                    this.panel.jsonConverter.toStrictJson(source.getValue(column.fieldName)));
        }

        return "";
    }
}
