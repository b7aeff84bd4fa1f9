package app.utils.export.jsonimport;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ConflictPolicy;

/**
 * Sets the tab's insertion mode from the entry selected in the insertion mode combo.
 */
class InsertionModeListener extends SelectionAdapter {
  final CollectionImportTab tab;

  InsertionModeListener(CollectionImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The combo holds long descriptions, matched by exact text against each policy.
    String sel = tab.insertionModeCombo.getText();

    // find the insertion mode matching the selected description
    ConflictPolicy mode = Arrays.stream(ConflictPolicy.values()).filter(v -> v.toLongDescription().equals(sel)).findFirst().orElse(null);
    // A description with no match keeps the previous mode, but the tab is still marked dirty
    // below.
    if(mode != null) {
      tab.insertionMode = mode;
    }

    tab.markDirty();
  }
}
