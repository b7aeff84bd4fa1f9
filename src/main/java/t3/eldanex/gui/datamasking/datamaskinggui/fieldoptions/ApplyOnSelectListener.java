package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies to the current selection first, then refreshes so the result shows.
 */
class ApplyOnSelectListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  ApplyOnSelectListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.applyTo(owner.currentSelection());
    owner.refresh();
  }
}
