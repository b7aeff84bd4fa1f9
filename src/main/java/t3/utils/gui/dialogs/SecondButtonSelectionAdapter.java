package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button handler that asks the dialog to move its selected fields down.
 */
class SecondButtonSelectionAdapter extends SelectionAdapter {
  /** The dialog */
  final FieldChooserDialog dialog;

  /**
   * Constructor
   *
   * @param dialog The dialog
   */
  SecondButtonSelectionAdapter(final FieldChooserDialog dialog) {
    super();
    this.dialog = dialog;
  }

  /**
   * Moves the selected fields down
   */
  public void widgetSelected(final SelectionEvent ev) {
    // Acts on every selection event and ignores the event itself.
    this.dialog.moveSelectedDown();
  }
}
