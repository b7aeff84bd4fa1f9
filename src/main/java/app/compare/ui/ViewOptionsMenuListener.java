/*
 * Opens a menu just below a toolbar item when it is selected. The menu is placed at the toolbar's
 * display point (1, 1), moved down by the item's height.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ViewOptionsMenuListener extends SelectionAdapter {
  
  final SyncViewContainer container;
  final ToolBar toolBar;
  final  Menu menu;
  final ToolItem toolItem;
  
  ViewOptionsMenuListener(SyncViewContainer container, ToolBar toolBar, Menu menu, ToolItem item) {

    this.container = container;
    this.toolBar = toolBar;
    this.menu = menu;
    this.toolItem = item;
  }
  
  @Override
  public void widgetSelected(SelectionEvent evt) {

    // With the toolbar at display (100, 200) and a 24-pixel item, the menu opens at (101, 225).
    Point point = toolBar.toDisplay(1, 1);
    menu.setLocation(point.x, point.y + toolItem.getBounds().height);
    menu.setVisible(true);
  }
}
