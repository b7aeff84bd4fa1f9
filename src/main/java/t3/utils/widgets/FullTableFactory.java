package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Multi-selection virtual table with header, grid lines and owner drawing.
 */
class FullTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return createTableWithStyle(parent, true, true, true, true, false, true, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
