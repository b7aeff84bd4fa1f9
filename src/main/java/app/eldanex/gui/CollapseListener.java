/*
 * On every selection of its widget, calls onEmptyHook on the owning ConnectionTreeView, without
 * reading any field of the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseListener extends SelectionAdapter {
  final ConnectionTreeView owner;
  CollapseListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.onEmptyHook();
  }
}
