/*
 * Copies the checkbox's current selection into the dialog's config as the treat-null-as-missing
 * setting on every toggle, so the config always follows the box.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxListener extends SelectionAdapter {
    final Button checkbox;
    final CompareDialog dialog;

    CheckboxListener(CompareDialog dialog, Button compareButton) {
        this.dialog = dialog;
        this.checkbox = compareButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.config.setTreatNullAsMissing(checkbox.getSelection());
    }
}
