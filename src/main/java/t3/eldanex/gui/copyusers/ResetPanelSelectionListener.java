package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Copy" menu item: copies the selected users via the panel's view; the event details are
 * unused.
 */
class ResetPanelSelectionListener extends SelectionAdapter {
  final UserListPanel panel;

  ResetPanelSelectionListener(final UserListPanel panel) {
    this.panel = panel;
  }
  
  public void widgetSelected(SelectionEvent e) {
      panel.view.copyUsers();
  }
}
