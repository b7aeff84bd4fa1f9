/*
 * Labels the column-name cell and puts an asterisk and a space in front of primary-key columns, so
 * id becomes "* id". Those cells get the tooltip PRIMARY KEY; other cells fall back to the default
 * tooltip.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class PrimaryKeyLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        SqlColumnItem entry = (SqlColumnItem)element;
        if (entry.isPrimaryKey()) {
            return "* " + entry.getColumnName();
        }
        return entry.getColumnName();
    }

    @Override
    public String getToolTipText(Object element) {
        SqlColumnItem entry = (SqlColumnItem)element;
        if (entry.isPrimaryKey()) {
            return "PRIMARY KEY";
        }
        return super.getToolTipText(element);
    }

}
