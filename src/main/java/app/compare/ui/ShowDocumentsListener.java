/*
 * Wired to a ComparePanel's Show Documents button. It calls the panel's onDetach before
 * openSelectedItem handles the selected row.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDocumentsListener extends SelectionAdapter {

    final ComparePanel panel;

    ShowDocumentsListener(ComparePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.onDetach();
        panel.openSelectedItem();
    }

}
