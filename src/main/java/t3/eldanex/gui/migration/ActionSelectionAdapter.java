/*
 * Turns each selection of the widget it listens to into a moveDown call on the target menu,
 * ignoring the event.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {

  final MigrationTreeMenu target;

  ActionSelectionAdapter(MigrationTreeMenu target) {
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    target.moveDown();
  }
}
