/*
 * A factory that builds a Combo with a fixed style value, offered both as a typed method and
 * through the generic createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class ComboFactory extends WidgetFactory2 {
    public Combo createCombo(Composite parent) {
        return new Combo(parent, 8388612);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createCombo(parent);
    }
}
