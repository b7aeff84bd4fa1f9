/*
 * Keeps the owner panel's limit field enabled only while its limit checkbox is checked.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.intellishell.IntelliShellController;

class ToggleEnablingListener extends SelectionAdapter {
    final IntelliShellPanel owner;

    ToggleEnablingListener(IntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final boolean selection = owner.limitCheckbox.getSelection();
        owner.limitText.setEnabled(selection);
        // Unchecking refills the field with IntelliShellController.getDefaultLimit(), so a value
        // typed earlier is discarded.
        if (!selection) {
            owner.limitText.setText(String.valueOf(IntelliShellController.getDefaultLimit()));
        }
    }
}
