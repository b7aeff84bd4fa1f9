/*
 * Makes two buttons act as an exclusive pair. When the watched button turns on, the other one is
 * switched off, the text field becomes editable, and the model records noneSelected as true and
 * allSelected as false. Turning the watched button off does nothing here, so the field stays
 * enabled and both flags keep their values.
 */
package t3.eldanex.gui.copyusers;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * When the button gets selected, deselects the other button, enables the text field and updates the model.
 *
 */
class AuthTypeListener extends SelectionAdapter {

    final Button button;

    final Button otherButton;

    final Text text;

    final EditState model;

    final CopyConflictDialog owner;

    AuthTypeListener(CopyConflictDialog owner1, Button button1, Button otherButton1, Text text1, EditState model1) {
        this.owner = owner1;
        this.button = button1;
        this.otherButton = otherButton1;
        this.text = text1;
        this.model = model1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.button.getSelection()) {
            this.otherButton.setSelection(false);
            this.text.setEnabled(true);
            this.model.noneSelected = Optional.of(true);
            this.model.allSelected = Optional.of(false);
        }
    }
}
