/*
 * Sets the dialog's showIncremental flag to true on each selection of the widget it listens to,
 * writing the field directly with no other updates.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowIncrementalSelectionAdapter extends SelectionAdapter {

  final ExportSettingsDialog dialog;

  ShowIncrementalSelectionAdapter(ExportSettingsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.showIncremental = true;
  }
}
