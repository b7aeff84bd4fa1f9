/*
 * Produces a Table from createTableWithStyle with a fixed set of seven flags; createWidget
 * delegates to createTable for generic use.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactoryTwo extends WidgetFactory2 {
    public Table createTable(Composite composite) {
        return createTableWithStyle(composite, 
        		true, false, true, false, 
        		false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }
}
