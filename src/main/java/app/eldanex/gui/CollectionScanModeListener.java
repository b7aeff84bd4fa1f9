/*
 * Switches the index hint panel to collection scan mode by unchecking both index buttons, then
 * saving the panel state and notifying its listeners.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionScanModeListener extends SelectionAdapter {

    final IndexHintComposite panel;

    CollectionScanModeListener(IndexHintComposite panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.indexNameButton.setSelection(false);
        panel.indexSpecButton.setSelection(false);
        // Set before updateControlEnablement and saveOwnState so both of them see the new mode.
        panel.hintType = ScanMode.COLLECTION_SCAN;
        panel.updateControlEnablement();
        panel.saveOwnState();
        panel.fireChanged();
    }
}
