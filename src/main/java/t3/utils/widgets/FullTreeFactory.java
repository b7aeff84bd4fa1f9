/*
 * A factory for a Tree from createTreeWithStyle with all seven flags true; createWidget returns
 * the same kind of tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class FullTreeFactory extends WidgetFactory2 {
    public Tree createTree(Composite parent) {
        return createTreeWithStyle(parent, true, true, true, true, true, true, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
