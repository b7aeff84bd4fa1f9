package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a collection to the selected database; the toolbar shows and selects it.
 */
class AddCollectionToolListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  AddCollectionToolListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Only addCollection runs here; the menu listener also calls updateToolBar afterwards.
    owner.addCollection();
  }
}
