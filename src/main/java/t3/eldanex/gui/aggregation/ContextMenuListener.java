/*
 * Menu listener that adds the stage's own entries to a context menu each time the menu is shown,
 * then refreshes the builder's actions.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuListener extends MenuAdapter {

  final Menu menu;
  final AggregationStageEditor host;

  ContextMenuListener(AggregationStageEditor host, Menu menu) {
    this.host = host;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // The separator is added only when the menu already has items, keeping them apart from the
    // stage entries appended next.
    if (menu.getItems().length > 0) {
      new MenuItem(menu, SWT.SEPARATOR);
    }
    AggregationStageEditor.buildStageMenu(menu, host.aggregationBuilder, host.stageEntry);
    host.aggregationBuilder.refreshActions();
  }

}
