/*
 * Builds a single-selection table without border, with header and grid lines shown and full-row
 * selection from the owner-draw flag.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class HeaderedTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return WidgetFactory2.createTableWithStyle(parent, true, true, false, true, false, false, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
