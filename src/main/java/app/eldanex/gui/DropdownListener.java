/*
 * Handles selection of a drop-down tool item: a click on the arrow opens the owner's menu just
 * under the item, and a click on the item body runs one of two optional actions.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

class DropdownListener extends SelectionAdapter {
  final ToolBar  toolBar;
  final Runnable primaryAction;
  final Runnable fallbackAction;
  final LoadFileItem owner;
  DropdownListener( LoadFileItem owner, ToolBar toolBar, Runnable primaryAction, Runnable fallbackAction ) {
    this.owner          = owner;
    this.toolBar        = toolBar;
    this.primaryAction  = primaryAction;
    this.fallbackAction = fallbackAction;
  }
  @Override 
  public void widgetSelected(SelectionEvent event) {
    // SWT sets detail to ARROW only when the arrow part of a drop-down tool item is clicked.
    if( event.detail==SWT.ARROW ) {
      Rectangle tb = owner.item.getBounds();
      // Bottom-left corner of the item in toolbar coordinates, converted next to display
      // coordinates because Menu.setLocation expects display coordinates.
      Point     lt = new Point(tb.x, tb.y+tb.height);
      lt = toolBar.toDisplay(lt); 
      owner.menu.setLocation(lt.x, lt.y);
      owner.menu.setVisible(true);
    } else {
      // The primary action needs savedQueriesEnabled on the owner; when that is off or the primary
      // is null, the fallback runs if set, else nothing happens.
      if( owner.savedQueriesEnabled && primaryAction!=null ) {
        primaryAction.run();
      } else if( fallbackAction!=null ) {
        fallbackAction.run();
      }
    }
  }
}
