/*
 * Supplies, through createWidget, a table from the inherited createTableWithStyle with only the
 * first three of its seven flags set.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class GridTableFactory extends WidgetFactory2 {

	public Table createTable(Composite parent) {
		return createTableWithStyle(parent, true, true, true, false, false, false, false);
	}
	
	@Override
	public Widget createWidget(Composite parent) {
		return createTable(parent);
	}

}
