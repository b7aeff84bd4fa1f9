package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to clicks on the Refresh button.
 */
class RefreshListener extends SelectionAdapter {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog   The parent composite.
   */
  RefreshListener(final RolesPanel dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Runs on every click, with no check on the current selection.
    dialog.refresh();

  }

}
