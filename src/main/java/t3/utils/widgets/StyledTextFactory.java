/*
 * Creates a bordered, word-wrapping, multi-line StyledText with a vertical scroll bar and returns
 * it from both the typed method and the generic createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class StyledTextFactory extends WidgetFactory2 {
    public StyledText createStyledText(Composite parent) {
        return new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createStyledText(parent);
    }
}
