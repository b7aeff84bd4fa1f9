/*
 * When the enable button turns on, disables the whole panel recursively and clears the active flag
 * in the shared EditState.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

class RadioEnableListener extends SelectionAdapter {

    final Button enableButton;

    final Composite panel;

    final EditState settings;

    final CopyConflictDialog dialog;

    RadioEnableListener(CopyConflictDialog dialog, Button enableButton, Composite panel, EditState settings) {
        this.dialog = dialog;
        this.enableButton = enableButton;
        this.panel = panel;
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Events that arrive while the button is unselected, as a radio deselection sends, change
        // nothing; nothing is re-enabled here.
        if (enableButton.getSelection()) {
            SwtUtils.setEnabledRecursive(panel, false);
            settings.active = false;
        }
    }
}
