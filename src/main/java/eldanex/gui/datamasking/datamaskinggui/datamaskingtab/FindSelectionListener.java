/*
 * Turns a widget selection into selectPrevious on the MaskingSearchBar given at construction; the
 * event details are not read.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindSelectionListener extends SelectionAdapter {
  final MaskingSearchBar handler;

  FindSelectionListener( final MaskingSearchBar managedView) { this.handler = managedView; }

  @Override
  public void widgetSelected( final SelectionEvent e ) {
    handler.selectPrevious();
  }
}
