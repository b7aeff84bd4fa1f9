package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resets the page content whenever the attached widget is selected; the event itself is ignored.
 */
class ResetPageSelectionListener extends SelectionAdapter {
  final PasswordPage page;

  ResetPageSelectionListener(final PasswordPage page) {
    this.page = page;
  }
  
  public void widgetSelected(SelectionEvent e) {
      page.content.reset();
  }
}
