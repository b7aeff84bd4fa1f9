/*
 * Clears the operations log when its control is selected: it first calls the panel's focus
 * listener with a null event, then tells the window's tab-search view to clear.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class ClearLogListener extends SelectionAdapter {
  final AppWindow window;
  final OperationsPanel context;

  ClearLogListener(OperationsPanel context, AppWindow window) {
    this.context = context;
    this.window = window;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Passes a null event, so whatever focusGained does must not read the event.
    context.focusListener.focusGained(null);
    window.getTabSearch().clear();
  }
}
