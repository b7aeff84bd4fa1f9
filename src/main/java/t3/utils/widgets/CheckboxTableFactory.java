package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table with a check box in each row, without header or grid lines.
 */
class CheckboxTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        // These flags differ from the checked table's only in the first two, header and grid
        // lines.
        return createTableWithStyle(parent, false, false, false, false, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
