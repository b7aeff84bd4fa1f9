/*
 * Selection listener that calls clearNote on the owning ConnectionTreeView each time its widget is
 * selected, reading nothing from the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearListener extends SelectionAdapter {
  final ConnectionTreeView owner;
  ClearListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.clearNote();
  }
}
