/*
 * Selection listener that never inspects the event, so each selection of the attached item makes
 * exactly one renameCollection call on the toolbar held in owner.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards menu selection to the toolbar's renameCollection.
 */
class RenameCollectionMenuListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  RenameCollectionMenuListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.renameCollection();
  }
}
