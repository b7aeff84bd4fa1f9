/*
 * Opens the output location of the window's selected operation in the platform file browser. A
 * selection without an output path does nothing.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.FileExplorer;

class RevealLocationListener extends SelectionAdapter {
  final AppWindow window;
  final OperationsPanel context;

  RevealLocationListener(OperationsPanel context, AppWindow window) {
    this.context = context;
    this.window = window;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    window.getSelectionOptional().ifPresent(op -> {
      if(op.getOutputPath() != null) {
        try {
          // The opener is prepared and run at once. Any exception from either step is logged as a
          // warning and is not passed on.
          FileExplorer.prepareOpen(op.getOutputPath()).run();
        } catch(final Exception ex) {
          Logger.warn(ex);
        }
      }
    });
  }
}
