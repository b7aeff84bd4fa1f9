/*
 * Shows a column's SQL target type through its toString, or an empty string when the type is null.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ColumnTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        var idx = ((SqlColumnItem)element).getTargetType();
        if (idx != null) {
            return idx.toString();
        }
        return "";
    }

}
