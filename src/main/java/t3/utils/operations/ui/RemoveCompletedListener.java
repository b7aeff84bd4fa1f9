/*
 * Tool-bar handler for removing the operation selected in the task bar. If that operation has
 * finished, its items are removed from the tab-search view and the selection there is cleared.
 * Then the four tool items given at construction are disabled.
 */
package t3.utils.operations.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.ops.ElapsedTimer;

class RemoveCompletedListener extends SelectionAdapter {
  final AppWindow window;
  final ToolItem t1;
  final ToolItem t2;
  final ToolItem t3;
  final ToolItem t4;
  final OperationsPanel context;

  RemoveCompletedListener(OperationsPanel context, AppWindow window, ToolItem is, ToolItem it, ToolItem he, ToolItem st) {
    this.context = context;
    this.window = window;
    this.t1 = is;
    this.t2 = it;
    this.t3 = he;
    this.t4 = st;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionEvent) {
    // The selection is read from the task bar, not from the tree that items are removed from.
    Optional<ElapsedTimer> op = window.getTaskBar().getSelectedItem();
    op.ifPresent(dt -> {
      // A selection that has not finished is ignored, and the tools stay enabled.
      if(dt.isFinished()) {
        window.getTabSearch().removeOperationItems(dt);
        // deselect any items
        window.getTabSearch().deselectAll();
        disableTools();
      }
    });
  }

  private void disableTools() {
    t1.setEnabled(false);
    t2.setEnabled(false);
    t3.setEnabled(false);
    t4.setEnabled(false);
  }

}
