/*
 * Forwards a selection event from a button or menu item to a refresh of the held docs view,
 * ignoring the event.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
  final RefreshableDocsView view;

  RefreshSelectionAdapter(RefreshableDocsView refreshableDocsView) {
    this.view = refreshableDocsView;
  }

  @Override
  public void widgetSelected(SelectionEvent group) {
    view.refresh();
  }
}
