/*
 * Mouse handler that adds a new sort rule with an empty field name to its SortContainer whenever
 * the control it is attached to is double-clicked.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAddHandler extends MouseAdapter {

  final SortContainer container;
  final DropFieldPanel parentHolder;

  DoubleClickAddHandler(DropFieldPanel parent, SortContainer container) {
    this.parentHolder = parent;
    this.container = container;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
    // An empty string starts the rule with no field name, so the user fills it in afterwards.
    container.addRule("");
  }

}
