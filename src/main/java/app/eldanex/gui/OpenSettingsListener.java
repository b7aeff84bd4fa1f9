package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the item calls renameSelectedView on the owner's window.
 */
class OpenSettingsListener extends SelectionAdapter {   
  final ConnectionTreeView owner;
  OpenSettingsListener( ConnectionTreeView owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.renameSelectedView();
  }
}
