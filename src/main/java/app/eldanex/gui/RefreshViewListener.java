package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the view each time the item is selected.
 */
class RefreshViewListener extends SelectionAdapter {
  final DataView view;
  RefreshViewListener( DataView view ) {
    this.view = view;
  }
  @Override
  public void widgetSelected(SelectionEvent event) {
    view.refresh();
  }
}
