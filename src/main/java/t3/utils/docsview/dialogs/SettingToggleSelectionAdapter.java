/*
 * Each click on the check button copies its selected state into the override of the
 * RemoveElementDialog's options, so the setting always matches the box.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SettingToggleSelectionAdapter extends SelectionAdapter {
    final Button button;
    final RemoveElementDialog dialog;

    SettingToggleSelectionAdapter(RemoveElementDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.options.setOverride(button.getSelection());
    }
}
