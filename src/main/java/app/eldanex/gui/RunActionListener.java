/*
 * Runs the owner MenuAction's action on every selection, reading the field at selection time
 * rather than capturing it at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
  final MenuAction owner;
  RunActionListener( MenuAction owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( @SuppressWarnings("unused") SelectionEvent ignore ) {
    owner.action.run();
  }
}
