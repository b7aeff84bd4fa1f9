package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the checkbox state into the override of the owning dialog's capture flags each time the user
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
        owner.captureFlags.setOverride(checkbox.getSelection());
    }
}
