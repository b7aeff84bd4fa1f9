/*
 * Builds a bordered table with visible header and grid lines and multiple selection, without check
 * boxes or virtual rows; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class CheckTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return WidgetFactory2.createTableWithStyle(parent, true, true, true, false, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
