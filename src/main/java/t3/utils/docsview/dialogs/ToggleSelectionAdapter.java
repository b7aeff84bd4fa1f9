/*
 * Each click copies the check button's selected state into the override of the RenameFieldDialog's
 * options, keeping that setting in step with the box.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToggleSelectionAdapter extends SelectionAdapter {
    final Button button;
    final RenameFieldDialog dialog;
    ToggleSelectionAdapter(RenameFieldDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.options.setOverride(button.getSelection());
    }
}
