/*
 * On widget selection, asks the owning JSON import tab to add source files; default selection
 * keeps the adapter's empty handling.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeSelectionAdapter extends SelectionAdapter {
    final JsonImportTab owner;

    TreeSelectionAdapter(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addSourceFiles();
    }
}
