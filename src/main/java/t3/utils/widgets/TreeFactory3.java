/*
 * Builds a single-selection tree with a horizontal scroll bar and no header, grid lines, check
 * boxes, border or virtual rows.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactory3 extends WidgetFactory2 {
    public Tree createTree(Composite parent) {
        return WidgetFactory2.createTreeWithStyle(parent, false, false, false, false, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
