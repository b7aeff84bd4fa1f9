/*
 * Each selection calls pasteConnectionItems on the owning ConnectionTreeView; the selection event
 * itself is not inspected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {   
  final ConnectionTreeView owner;
  ReloadListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.pasteConnectionItems();
  }
}
