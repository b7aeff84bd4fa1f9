/*
 * Supplies a Table through the WidgetFactory2 hook, always with one fixed set of seven boolean
 * flags passed to createTableWithStyle.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactory extends WidgetFactory2 {
  public Table createTable(Composite parent) {
    return createTableWithStyle(parent, true, true, false, true, false, true, true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
