/*
 * Mouse handler that adds a new rule with an empty field name to its SortContainer on each
 * double-click of the control it is attached to.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAddListener extends MouseAdapter {

  final SortContainer container;
  final DropFieldPanel parentHolder;

  DoubleClickAddListener(DropFieldPanel parent, SortContainer container) {
    this.parentHolder = parent;
    this.container = container;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
    // The rule starts with an empty field name, which the user fills in afterwards.
    container.addRule("");
  }

}
