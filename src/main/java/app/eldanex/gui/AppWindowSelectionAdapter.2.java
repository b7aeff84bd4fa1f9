package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection in the connection tree to the application window.
 */
class AppWindowSelectionAdapter extends SelectionAdapter {
   final ConnectionTreeView mainWindow;

   AppWindowSelectionAdapter(ConnectionTreeView mainWindow) {
      this.mainWindow = mainWindow;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.mainWindow.appWindow.handleSelection();
   }
}
