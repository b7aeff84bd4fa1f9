/*
 * Builds a ToolBar with SWT.RIGHT, which in SWT places item text to the right of the image, via
 * the static WidgetFactory2.createToolBar; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

class RightTextToolBarFactory extends WidgetFactory2 {
    public ToolBar createToolBar(Composite parent) {
        return WidgetFactory2.createToolBar(parent, SWT.RIGHT);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createToolBar(parent);
    }
}
