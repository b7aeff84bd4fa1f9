/*
 * On mouse down, pops the given menu up directly beneath the owner's menu label, so the label acts
 * like a dropdown button.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class MenuDropdownMouseAdapter extends MouseAdapter {
  MenuDropdownMouseAdapter(DragAndDropComposite parent, Menu menu) {
    this.owner = parent;
    this.menu = menu;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    Rectangle labelBounds = owner.menuLabel.getBounds();
    // Label bounds are relative to the label's parent, so the parent converts the top-left corner
    // to the screen coordinates that Menu.setLocation expects.
    Point pos =
        owner.menuLabel.getParent().toDisplay(new Point(labelBounds.x, labelBounds.y));
    menu.setLocation(pos.x, pos.y + labelBounds.height);
    menu.setVisible(true);
  }

  final DragAndDropComposite owner;

  final Menu menu;
}
