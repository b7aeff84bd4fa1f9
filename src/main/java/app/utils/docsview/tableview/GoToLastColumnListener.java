/*
 * Menu action that scrolls the host view's table control to its last column; with no columns, null
 * is passed to revealColumn instead.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GoToLastColumnListener extends SelectionAdapter {

  final TableListenerForwarder host;

  GoToLastColumnListener(TableListenerForwarder host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.host.host.tableControl.revealColumn(
        Iterables.getLast(this.host.host.tableControl.getColumns(), null));
  }
}
