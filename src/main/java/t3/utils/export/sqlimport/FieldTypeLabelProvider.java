/*
 * Labels a cell with the row's field type description and shows "Autodetect" for UNDEFINED.
 * Elements must be SqlColumnItem.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.FieldType;

public class FieldTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        FieldType type = ((SqlColumnItem) element).getFieldType();
        if (type == FieldType.UNDEFINED) {
            return "Autodetect";
        }
        return type.getDescription();
    }
}
