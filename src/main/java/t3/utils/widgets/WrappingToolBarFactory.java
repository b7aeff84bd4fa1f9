package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

/**
 * Tool bar whose items wrap onto further rows when the bar is too narrow.
 */
class WrappingToolBarFactory extends WidgetFactory2 {
    public ToolBar createToolBar(Composite parent) {
        // Same helper as RightTextToolBarFactory, passing SWT.WRAP instead of SWT.RIGHT.
        return WidgetFactory2.createToolBar(parent, SWT.WRAP);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createToolBar(parent);
    }
}
