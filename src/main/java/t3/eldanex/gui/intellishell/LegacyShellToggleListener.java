/*
 * Handles clicks on a ShellOutputPanel's legacy-shell toggle: after the user confirms, it switches
 * the panel's shell variant and restarts the host's shell with the matching bundled tool; on
 * cancel the toggle is put back.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;

class LegacyShellToggleListener extends SelectionAdapter {
    final ShellOutputPanel shellPanel;

    LegacyShellToggleListener(ShellOutputPanel panel) {
        super();
        this.shellPanel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The toggle's state has already changed when this runs, so selection is the requested
        // mode, true meaning legacy.
        boolean selection = this.shellPanel.legacyItem.getSelection();
        String modeName = selection? "legacy shell" : "mongosh shell";
        if (!MessageDialogs.confirmOkCancelOnce(this.shellPanel.getShell(), "Use " + modeName, "This will use the " + modeName + " in this tab and restart the shell process. Do you want to continue?", "intellishell_use_legacy_shell")) {
            // Undoes the click so the toggle keeps showing the mode still in use.
            this.shellPanel.legacyItem.setSelection(!selection);
        } else {
            this.shellPanel.setShellVariant(selection);
            ToolDescriptor descriptor;

            if (selection) {
                // Legacy mode uses the bundled shell for ShellVersion.V50, the other mode the one
                // for ShellVersion.DEFAULT.
                descriptor = ShellFactory.getBundledShellFor(ShellVersion.V50);
            } else {
                descriptor = ShellFactory.getBundledShellFor(ShellVersion.DEFAULT);
            }

            this.shellPanel.host.restartWith(descriptor);
        }
    }
}
