/*
 * Builds a Tree through createTreeWithStyle with a fixed flag set; createWidget delegates to
 * createTree so generic callers get the same tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryOne extends WidgetFactory2 {
    public Tree createTree(Composite composite) {
        // Only the fourth flag is false here; every other flag is true.
        return createTreeWithStyle(composite, 
                true, true, true, false,
                true, true, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }
}
