/*
 * On selection, asks the owning collection-history panel to refresh its purge amount items,
 * ignoring the event details.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {

  final CollectionHistoryPanel owner;

  MoveUpListener(final CollectionHistoryPanel dbQueryHistoryDialog) {

    owner = dbQueryHistoryDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {

    owner.updatePurgeAmountItems();
  }

}
