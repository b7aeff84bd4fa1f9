/*
 * Selection handler that sets the owning ExportSettingsDialog's showIncrementalExecutionOptions
 * flag to true; nothing here clears it.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetFlagSelectionListener extends SelectionAdapter {
    final ExportSettingsDialog owner;
    SetFlagSelectionListener(final ExportSettingsDialog owner) {
        super();
        this.owner = owner;
    }
    public void widgetSelected(SelectionEvent e) {
        owner.showIncrementalExecutionOptions = true;
    }
}
