/*
 * Each selection calls reloadSelectedItem on the owning ConnectionTreeView, with no data taken
 * from the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchViewListener extends SelectionAdapter {   
  final ConnectionTreeView owner;
  SwitchViewListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.reloadSelectedItem();
  }
}
