package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Multi-selection table with header and grid lines, drawn by its owner.
 */
class OwnerDrawMultiTableFactory extends WidgetFactory2 {
    public Table createTable(Composite parent) {
        // The flags are SelectableTableFactory's plus the fourth; all other flags match.
        return createTableWithStyle(parent, true, true, true, true, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
