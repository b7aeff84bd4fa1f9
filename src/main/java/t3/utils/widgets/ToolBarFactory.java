/*
 * A factory that builds a ToolBar with a fixed style value through createToolBar; createWidget
 * returns the same toolbar.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

class ToolBarFactory extends WidgetFactory2 {
    public ToolBar createToolBar(Composite parent) {
        return createToolBar(parent, 524288);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createToolBar(parent);
    }
}
