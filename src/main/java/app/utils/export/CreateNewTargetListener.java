/*
 * Selection listener that switches a NameInputPanel into or out of creating a new target by
 * reading and writing the panel's fields directly.
 */
package app.utils.export;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Checking allows a new target name, revalidates it to set OK, and forces applyAllButton off; unchecking
 * only disables the name field and frees applyAllButton.
 */
class CreateNewTargetListener extends SelectionAdapter {
    final Button checkbox;
    final NameInputPanel owner;

    CreateNewTargetListener(final NameInputPanel owner, final Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (checkbox.getSelection()) {
            owner.nameText.setEnabled(true);
            owner.copyMode = CopyMode.CREATE_NEW_TARGET;
            // OK follows the name already typed: an empty Optional from nameValidator means no
            // error. Both the button and the validator are null-checked before use.
            if (owner.okButton != null && owner.nameValidator != null) {
                Optional<String> errorMessage = owner.nameValidator.apply(owner.nameText.getText());
                owner.okButton.setEnabled(errorMessage.isEmpty());
            }
            if (owner.applyAllButton != null) {
                // Clearing the selection as well as disabling the button means apply-to-all cannot
                // stay active while a new name is being entered.
                owner.applyAllButton.setEnabled(false);
                owner.applyAllButton.setSelection(false);
            }
        } else {
            // This branch leaves copyMode unchanged, so it stays CREATE_NEW_TARGET until another
            // listener sets it.
            owner.nameText.setEnabled(false);
            if (owner.applyAllButton != null)
                owner.applyAllButton.setEnabled(true);
        }
    }
};
