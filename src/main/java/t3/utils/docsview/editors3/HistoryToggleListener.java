package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the checkbox state into the owning dialog's controller override each time the user
 * toggles it.
 */
class HistoryToggleListener extends SelectionAdapter {
    final Button checkbox;
    final BinaryEditorDialog owner;

    HistoryToggleListener(BinaryEditorDialog owner, Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.setOverride(checkbox.getSelection());
    }
}
