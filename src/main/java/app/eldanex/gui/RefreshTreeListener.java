/*
 * Each selection calls copyCollectionNode on the owning ConnectionTreeView and reads nothing from
 * the selection event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTreeListener extends SelectionAdapter {
  final ConnectionTreeView owner;
  RefreshTreeListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.copyCollectionNode();
  }
}
