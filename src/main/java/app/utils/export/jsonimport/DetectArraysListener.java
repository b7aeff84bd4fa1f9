package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * When the data type of the array of repeated values is detected or not is turned off or on, this listener refreshes the
 * output preview.
 */
class DetectArraysListener extends SelectionAdapter {
  final CsvImportTab tab;

  DetectArraysListener(CsvImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The option must be stored before the refresh so the preview reflects it.
    tab.csvOptions.noArrays = tab.detectArraysCheckbox.getSelection();
    tab.refreshOutputPreview();
    // Any toggle marks the tab dirty, even one back to the saved setting.
    tab.markDirty();
  }
}
