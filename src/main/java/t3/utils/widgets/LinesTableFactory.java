/*
 * Builds a Table by passing one fixed set of seven boolean flags to the inherited
 * createTableWithStyle; createWidget returns that table as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class LinesTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return createTableWithStyle(parent, true, false, true, true, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
