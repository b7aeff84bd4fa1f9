package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button handler that asks the dialog to remove its selected chosen entries.
 */
class FirstButtonSelectionAdapter extends SelectionAdapter {
  /** The dialog */
  final FieldChooserDialog dialog;

  /**
   * Constructor
   *
   * @param dialog The dialog
   */
  FirstButtonSelectionAdapter(final FieldChooserDialog dialog) {
    super();
    this.dialog = dialog;
  }

  /**
   * Removes the selected items
   */
  public void widgetSelected(final SelectionEvent ev) {
    // Acts on every selection event and ignores the event itself.
    this.dialog.removeSelectedChosen();
  }
}
