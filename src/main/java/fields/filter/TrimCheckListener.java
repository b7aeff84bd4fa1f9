/*
 * Copies the check button's state into the dialog's leaveNullsEmpty flag on each selection: a
 * ticked button sets it true and an unticked one sets it false.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class TrimCheckListener extends SelectionAdapter {
    final Button trimButton;
    final ExportDialog dialog;

    TrimCheckListener(final ExportDialog dialog, final Button trimButton) {
        this.dialog = dialog;
        this.trimButton = trimButton;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.dialog.leaveNullsEmpty = this.trimButton.getSelection();
    }
}
