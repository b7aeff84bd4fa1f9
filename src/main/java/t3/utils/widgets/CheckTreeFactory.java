/*
 * Builds a Tree by passing one fixed set of seven boolean flags to the inherited
 * createTreeWithStyle; createWidget returns that tree as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class CheckTreeFactory extends WidgetFactory2 {
    public Tree createTree(Composite parent) {
        return createTreeWithStyle(parent, true, true, false, false, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
