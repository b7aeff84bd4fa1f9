/*
 * Sets the dialog's data-masking flag to false whenever the radio button it is attached to reports
 * a selection event.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideDataMaskingListener extends SelectionAdapter {

    private final ExportSettingsDialog dialog;

    HideDataMaskingListener(final ExportSettingsDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.showDataMaskingIntegration = false;
    }
}
