/*
 * Opens the JSON import tab's masking editor when the control is selected.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveItemListener extends SelectionAdapter {

  final JsonImportTab tab;

  RemoveItemListener(JsonImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.openMaskingEditor();
  }
}
