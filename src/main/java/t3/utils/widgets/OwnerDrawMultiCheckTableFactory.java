/*
 * Supplies, through createWidget, a table from createTableWithStyle with every one of its seven
 * flags set except the sixth.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class OwnerDrawMultiCheckTableFactory extends WidgetFactory2 {

	public Table createTable(Composite parent) {
		return createTableWithStyle(parent, true, true, true, true, true, false, true);
	}
	
	@Override
	public Widget createWidget(Composite parent) {
		return createTable(parent);
	}
}
