package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Single-selection bordered tree with header and grid lines.
 */
class GridTreeFactory extends WidgetFactory2 {
    public Tree createTree(Composite parent) {
        return createTreeWithStyle(parent, true, true, false, false, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
