/*
 * Reacts to the checkbox being ticked in the password copy dialog. The single password field and
 * its toolbar become usable, every field in the dialog's password list is emptied, and everything
 * inside the scrolled area is disabled, including nested children.
 */
package t3.eldanex.gui.copyusers;

import java.util.function.Consumer;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.widgets.SwtUtils;

/**
 * When the checkbox gets selected, enables the password field and its toolbar, clears the dialog's password fields
 * and disables the scrolled area.
 *
 */
class CustomDataToggleListener extends SelectionAdapter {
    final Button checkbox;
    final Text passwordField;
    final ToolBar toolBar;
    final ScrolledComposite scrolled;
    final CopyPasswordDialog dialog;

    CustomDataToggleListener(CopyPasswordDialog dialog1, Button checkbox1, Text passwordField1, ToolBar toolBar1, ScrolledComposite scrolled1) {
        this.dialog = dialog1;
        this.checkbox = checkbox1;
        this.passwordField = passwordField1;
        this.toolBar = toolBar1;
        this.scrolled = scrolled1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Unticking the checkbox is ignored by this listener, so the enabled states set here stay
        // until other code changes them.
        if (this.checkbox.getSelection()) {
            this.passwordField.setEnabled(true);
            this.toolBar.setEnabled(true);
            this.dialog.passwordFields.forEach((Consumer<Text>) field -> field.setText(""));
            SwtUtils.setEnabledRecursive(this.scrolled, false);
        }
    }
}
