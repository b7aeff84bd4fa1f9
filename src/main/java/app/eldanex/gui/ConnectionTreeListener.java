/*
 * Each selection asks the owner's application window to create a collection, always passing the
 * fixed string "connectionTree" and ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeListener extends SelectionAdapter {   
  final ConnectionTreeView owner;
  ConnectionTreeListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.createCollection("connectionTree");
  }
}
