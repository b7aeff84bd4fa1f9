package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * When the inferring of the structure - discovery of top-level naming fields -
 * is turned off or on, this listener refreshes the output preview.
 */
class InferStructureListener extends SelectionAdapter {

  final CsvImportTab tab;

  InferStructureListener(CsvImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The option must be stored before the refresh so the preview uses the new setting.
    tab.csvOptions.noNestedFields = tab.inferStructureCheckbox.getSelection();
    tab.refreshOutputPreview();
    // Every toggle marks the tab dirty, after the preview has been refreshed.
    tab.markDirty();
  }
}
