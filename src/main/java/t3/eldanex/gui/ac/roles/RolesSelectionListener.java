package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Listens to changes in the role table.
 */
class RolesSelectionListener implements ISelectionChangedListener {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog     The main dialog.
   */
  RolesSelectionListener(final RolesPanel dialog) {

    this.dialog = dialog;

  }

  /**
   * When the selection changes, update the status of various buttons.
   * @param event         The selection event.
   */
  @Override
  public void selectionChanged(final SelectionChangedEvent event) {

    // Every selection change, including clearing the selection, recomputes which buttons are
    // enabled.
    dialog.updateButtonStates();

  }
}
