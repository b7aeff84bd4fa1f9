/*
 * Hides the collection import tab's preview whenever the edit control is selected.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditListener extends SelectionAdapter {

  final CollectionImportTab tab;

  EditListener(CollectionImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    tab.hidePreview();
  }
}
