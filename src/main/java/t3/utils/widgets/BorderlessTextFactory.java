package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Single-line field without a border, for fields drawn inside another bordered control.
 */
class BorderlessTextFactory extends WidgetFactory2 {
    public Text createText(Composite parent) {
        // No style bits: a field without border, single line by default.
        return new Text(parent, SWT.NONE);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createText(parent);
    }
}
