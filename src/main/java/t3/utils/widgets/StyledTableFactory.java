package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table with header and grid lines whose selection and virtual flags are chosen per instance.
 */
class StyledTableFactory extends WidgetFactory2 {
    private final boolean multiSelect;
    private final boolean virtual;

    StyledTableFactory(boolean multiSelect, boolean virtual) {
        this.multiSelect = multiSelect;
        this.virtual = virtual;
    }

    public Table createTable(Composite parent) {
        // The third and sixth flags vary; (true, false) gives the same table as
        // SelectableTableFactory.
        return createTableWithStyle(parent, true, true, multiSelect, false, false, virtual, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
