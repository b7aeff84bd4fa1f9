/*
 * On selection, asks the owning collection-history panel to recompute its size-limit range;
 * nothing from the event itself is used.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("InnerClassMayBeStatic")
class MoveDownListener extends SelectionAdapter {

  final CollectionHistoryPanel owner;

  MoveDownListener(final CollectionHistoryPanel dbQueryHistoryDialog) {

    owner = dbQueryHistoryDialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {

    owner.updateSizeLimitRange();
  }

}
