package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Supplies, through createWidget, a bordered MacSafeText under the given parent, passing this
 * factory as its first argument.
 */
class TextOwner extends WidgetFactory2 {

	public Text createText(Composite parent) {
		return new MacSafeText(this, parent, SWT.BORDER);
	}
	
	@Override
	public Widget createWidget(Composite parent) {
		return createText(parent);
	}
}
