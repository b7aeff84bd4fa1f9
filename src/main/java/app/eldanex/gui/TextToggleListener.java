/*
 * Each selection calls copyIndexes on the owning ConnectionTreeView; nothing from the selection
 * event is used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TextToggleListener extends SelectionAdapter {
  final ConnectionTreeView owner;
  TextToggleListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.copyIndexes();
  }
}
