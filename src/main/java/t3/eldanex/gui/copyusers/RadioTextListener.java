/*
 * Applies the choice of its radio button: clears the paired button, disables the text field, and
 * records in EditState that all is selected and none is not.
 */
package t3.eldanex.gui.copyusers;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class RadioTextListener extends SelectionAdapter {

    final Button radioButton;

    final Button otherRadioButton;

    final Text textField;

    final EditState settings;

    final CopyConflictDialog dialog;

    RadioTextListener(CopyConflictDialog dialog, Button radioButton, Button otherRadioButton, Text textField, EditState settings) {
        this.dialog = dialog;
        this.radioButton = radioButton;
        this.otherRadioButton = otherRadioButton;
        this.textField = textField;
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (radioButton.getSelection()) {
            // A programmatic setSelection sends no selection event, so the paired button's
            // listener does not run.
            otherRadioButton.setSelection(false);
            textField.setEnabled(false);
            // Both Optionals become present together, so readers get a definite answer for each.
            settings.noneSelected = Optional.of(false);
            settings.allSelected = Optional.of(true);
        }
    }
}
