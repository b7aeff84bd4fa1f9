package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Paste" menu item: pastes the copied roles into the owner tab; the event itself is ignored.
 */
class ResetPageSelectionListener extends SelectionAdapter {
  final PasswordPage page;

  ResetPageSelectionListener(final PasswordPage page) {
    this.page = page;
  }
  
  public void widgetSelected(SelectionEvent e) {
      page.owner.copySelectedRoles();
  }
}
