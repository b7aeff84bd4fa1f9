/*
 * Creates a bordered multi-line Text that wraps lines and has a vertical scroll bar; createWidget
 * hands back the same control as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class MultiLineTextFactory extends WidgetFactory2 {
    public Text createText(Composite parent) {
        return new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createText(parent);
    }
}
