/*
 * Forwards a selection on whatever widget it is attached to into MaskingSearchBar.search on the
 * bar given at construction.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter {
  final MaskingSearchBar handler;

  EditSelectionListener( final MaskingSearchBar handler ) { this.handler = handler; }

  @Override
  public void widgetSelected( final SelectionEvent e ) {
    handler.search();
  }
}
