package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table with header and without grid lines, drawn by its owner.
 */
class DenseTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        // Header and owner drawing as in the full table, but no grid lines, check boxes,
        // multi-selection or virtual rows.
        return createTableWithStyle(parent, true, false, false, true, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
