package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the panel's view whenever the attached widget is selected; the event is ignored.
 */
class RefreshPanelSelectionListener extends SelectionAdapter {
  final UserListPanel panel;

  RefreshPanelSelectionListener(final UserListPanel panel) {
    this.panel = panel;
  }
  
  public void widgetSelected(SelectionEvent e) {
      panel.view.refresh();
  }
}
