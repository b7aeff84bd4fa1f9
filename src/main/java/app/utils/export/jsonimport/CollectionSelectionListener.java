/*
 * Mirrors the BSON archive tab's collection checkbox into the tab's collection option each time
 * the checkbox is selected or cleared.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionSelectionListener extends SelectionAdapter {

  final BsonArchiveImportTab tab;

  CollectionSelectionListener(BsonArchiveImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.setCollectionOption(tab.collectionCheckbox.getSelection());
  }

}
