/*
 * Each selection calls showServerStatusCharts on the owner's application window with no argument,
 * ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowActionListener extends SelectionAdapter {
  final ConnectionTreeView owner;
  WindowActionListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.showServerStatusCharts();
  }
}
