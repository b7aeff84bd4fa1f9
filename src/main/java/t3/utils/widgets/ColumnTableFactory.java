/*
 * Builds a table without border that shows header and grid lines, allows multiple selection and
 * has a check box per row.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class ColumnTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return WidgetFactory2.createTableWithStyle(parent, true, true, true, false, true, false, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
