package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Single-selection tree without header, grid lines or border.
 */
class ScrollingPlainTreeFactory extends WidgetFactory2 {
    public Tree createTree(Composite parent) {
        // Only the last of the seven flags is set.
        return createTreeWithStyle(parent, false, false, false, false, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
