/*
 * Menu action that scrolls the host view's table control to its first column; with no columns,
 * null is passed to revealColumn.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GoToFirstColumnListener extends SelectionAdapter {

  final TableListenerForwarder host;

  GoToFirstColumnListener(TableListenerForwarder host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    host.host.tableControl.revealColumn(Iterables.getFirst(host.host.tableControl.getColumns(), null));
  }
}
