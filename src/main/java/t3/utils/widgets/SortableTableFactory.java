/*
 * Builds a bordered multi-selection table with header, check boxes and full-row selection, with
 * grid lines hidden.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class SortableTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return WidgetFactory2.createTableWithStyle(parent, true, false, true, true, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
