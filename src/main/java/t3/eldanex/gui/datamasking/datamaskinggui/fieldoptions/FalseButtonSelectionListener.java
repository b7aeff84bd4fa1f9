/*
 * Sets the panel's booleanValue to the opposite of the false radio's state on each selection, so
 * choosing false stores false and a deselected false radio stores true.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FalseButtonSelectionListener extends SelectionAdapter {
    final BooleanSubstitutionPanel owner;

    FalseButtonSelectionListener(BooleanSubstitutionPanel owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.booleanValue = !owner.falseButton.getSelection();
    }
}
