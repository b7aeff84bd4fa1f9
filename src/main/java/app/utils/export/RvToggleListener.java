package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the checkbox state into the owner's copyIndexes flag on every selection.
 */
class RvToggleListener extends SelectionAdapter {
    final Button checkbox;
    final CollectionCopyDialog dialogOwner;

    RvToggleListener(final CollectionCopyDialog owner, final Button checkbox) {
        this.dialogOwner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialogOwner.copyIndexes = checkbox.getSelection();
    }
}
