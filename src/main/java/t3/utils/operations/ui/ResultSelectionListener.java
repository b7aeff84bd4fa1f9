/*
 * Cancels the window's currently selected operation through the operation controller when the
 * control is selected. Nothing happens when there is no selection.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class ResultSelectionListener extends SelectionAdapter {
  final AppWindow window;
  final OperationsPanel context;

  ResultSelectionListener(OperationsPanel context, AppWindow window) {
    this.context = context;
    this.window = window;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    window.getSelectionOptional().ifPresent(o -> window.getOperationController().cancelTask(o));
  }
}
