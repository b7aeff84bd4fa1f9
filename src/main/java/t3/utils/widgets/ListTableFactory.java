/*
 * Supplies, through createWidget, a table from createTableWithStyle with the first two and the
 * last of its seven flags set.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class ListTableFactory extends WidgetFactory2 {

	public Table createTable(Composite parent) {
		return createTableWithStyle(parent, true, true, false, false, false, false, true);
	}
	
	@Override
	public Widget createWidget(Composite parent) {
		return createTable(parent);
	}

}
