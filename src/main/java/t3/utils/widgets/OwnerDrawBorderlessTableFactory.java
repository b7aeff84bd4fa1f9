/*
 * Builds a single-selection table without header or border, with grid lines shown and full-row
 * selection from the owner-draw flag.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class OwnerDrawBorderlessTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        return WidgetFactory2.createTableWithStyle(parent, false, true, false, true, false, false, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
