/*
 * Selection handler that switches incremental execution off in the owning
 * IncrementalExecutionDialog by calling setIncrementalEnabled(false) on each selection.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOnSelectListener extends SelectionAdapter {
    final IncrementalExecutionDialog dialog;
    DisableOnSelectListener(final IncrementalExecutionDialog dialog) {
        super();
        this.dialog = dialog;
    }
    public void widgetSelected(SelectionEvent e) {
        dialog.setIncrementalEnabled(false);
    }
}
