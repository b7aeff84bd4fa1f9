/*
 * On selection, calls openTool and then onDefaultAction on the owning ConnectionTreeView, always
 * in that order, with the event ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenToolListener extends SelectionAdapter {   
  final ConnectionTreeView owner;
  OpenToolListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.openTool();
    owner.onDefaultAction();
  }
}
