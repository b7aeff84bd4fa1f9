package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the checkbox state into the owner's copyIndexes flag on every selection.
 */
class RvToggleListener extends SelectionAdapter {
    final Button checkbox;
    final ExportOptions2 dialogOwner;

    RvToggleListener(final ExportOptions2 owner, final Button checkbox) {
        this.dialogOwner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialogOwner.copyIndexes = checkbox.getSelection();
    }
}
