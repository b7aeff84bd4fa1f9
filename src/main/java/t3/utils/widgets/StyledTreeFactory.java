package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Bordered tree without header or grid lines whose selection, check box and virtual flags are
 * chosen per instance.
 */
class StyledTreeFactory extends WidgetFactory2 {
    private final boolean multiSelect;
    private final boolean checkbox;
    private final boolean virtual;

    StyledTreeFactory(boolean multiSelect, boolean checkbox, boolean virtual) {
        this.multiSelect = multiSelect;
        this.checkbox = checkbox;
        this.virtual = virtual;
    }

    public Tree createTree(Composite parent) {
        // The third, fourth and sixth flags come from the constructor; the fifth and last are
        // always true, the first two always false.
        return createTreeWithStyle(parent, false, false, multiSelect, checkbox, true, virtual, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
