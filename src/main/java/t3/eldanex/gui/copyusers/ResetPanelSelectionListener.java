package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resets the panel listing whenever the attached widget is selected; the event details are unused.
 */
class ResetPanelSelectionListener extends SelectionAdapter {
  final UserListPanel panel;

  ResetPanelSelectionListener(final UserListPanel panel) {
    this.panel = panel;
  }
  
  public void widgetSelected(SelectionEvent e) {
      panel.listing.reset();
  }
}
