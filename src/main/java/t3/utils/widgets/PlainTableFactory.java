package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Single-selection table without header or grid lines.
 */
class PlainTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        // Passes false for all seven flags, the baseline the other table factories add to.
        return createTableWithStyle(parent, false, false, false, false, false, false, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
