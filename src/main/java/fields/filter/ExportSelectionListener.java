/*
 * Forwards a selection on the attached widget to the dialog's selectFileTarget, passing on none of
 * the event's data.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
    final ExportDialog dialog;

    ExportSelectionListener(final ExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.dialog.selectFileTarget();
    }
}
