/*
 * Runs the action of a context-menu entry built by OperationTreeView when its menu item is
 * selected.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
  final ActionEntry entry;
  private final OperationTreeView view;

  RunActionListener(OperationTreeView view, ActionEntry entry) {
    this.view = view;
    this.entry = entry;
  }


  @Override
  public void widgetSelected(SelectionEvent e) {
    entry.action.run();
  }
}
