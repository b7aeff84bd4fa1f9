/*
 * Creates a Tree through createTreeWithStyle with a fixed set of seven flags; createWidget returns
 * the same tree for generic callers.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryTwo extends WidgetFactory2 {
    public Tree createTree(Composite composite) {
        // Only the first and seventh flags are true in this factory's set.
        return createTreeWithStyle(composite, 
                true, false, false, false,
                false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
