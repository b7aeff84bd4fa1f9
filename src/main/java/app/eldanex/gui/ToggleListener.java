/*
 * Each selection calls openSelected on the owning ConnectionTreeView and passes along nothing from
 * the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter {
  final ConnectionTreeView owner;
  ToggleListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.openSelected();
  }
}
