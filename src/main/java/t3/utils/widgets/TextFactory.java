/*
 * Builds a new bordered SWT Text field for each createWidget call, through createText.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class TextFactory extends WidgetFactory2 {
    public Text createText(Composite parent) {
        return new Text(parent, SWT.BORDER);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createText(parent);
    }
}
