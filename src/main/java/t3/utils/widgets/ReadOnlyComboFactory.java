package t3.utils.widgets;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Supplies, through createWidget, a combo built under the given parent with a fixed numeric style
 * value.
 */
class ReadOnlyComboFactory extends WidgetFactory2 {

	public Combo createCombo(Composite parent) {
		return new Combo(parent, 8388620);
	}
	
	@Override
	public Widget createWidget(Composite parent) {
		return createCombo(parent);
	}
}
