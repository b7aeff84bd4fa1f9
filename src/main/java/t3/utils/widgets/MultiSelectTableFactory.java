/*
 * Builds a Table from one fixed combination of seven flags passed to the inherited
 * createTableWithStyle, and exposes it through the generic createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class MultiSelectTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return createTableWithStyle(parent, true, true, true, false, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
