/*
 * Asks the user to confirm, then restarts the shell process of the panel's host; declining leaves
 * the shell as it is.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RestartShellListener extends SelectionAdapter {
    final ShellOutputPanel shellPanel;

    RestartShellListener(ShellOutputPanel panel) {
        super();
        this.shellPanel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The confirmation uses one fixed id for every panel that has this listener.
        if (MessageDialogs.confirmOkCancelOnce(this.shellPanel.getShell(), "Restart MongoDB Shell Warning", "This will restart the underlying MongoDB Shell process. Do you want to continue?", "intellishell_restart_mongo_shell")) {
            this.shellPanel.host.restartShell();
        }

    }
}
