/*
 * Selection handler that sets the owning ExportSettingsDialog's showDataMaskingIntegration flag to
 * true; nothing here ever sets it back to false.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableFlagSelectionListener extends SelectionAdapter {
    final ExportSettingsDialog owner;
    EnableFlagSelectionListener(final ExportSettingsDialog owner) {
        super();
        this.owner = owner;
    }
    public void widgetSelected(SelectionEvent e) {
        owner.showDataMaskingIntegration = true;
    }
}
