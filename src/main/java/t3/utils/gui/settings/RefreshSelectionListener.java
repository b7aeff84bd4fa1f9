/*
 * Calls the host panel's onImportLicense on every selection of the attached control; the event's
 * details are ignored.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final ActionHost panel;

    RefreshSelectionListener(final ActionHost panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        panel.onImportLicense();
    }
}
