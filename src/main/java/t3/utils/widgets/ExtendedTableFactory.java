/*
 * A factory for a Table built by createTableWithStyle with the first two flags true and the rest
 * false; createWidget returns the same table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class ExtendedTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return createTableWithStyle(parent, true, true, false, false, false, false, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
