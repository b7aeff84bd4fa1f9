/*
 * Runs a manual update check on a separate named thread when its menu item is chosen. The item
 * stays disabled until the check ends, so it can't start a second check while one runs, and is
 * then re-enabled on the UI thread.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import app.utils.gui.ActionMenuItem;
import app.utils.online.updates.UpdateManager;

class ManualUpdateCheckListener extends SelectionAdapter {

    final ShellMenu parent;
    final ActionMenuItem button;

    ManualUpdateCheckListener(ShellMenu parent, ActionMenuItem button) {
        this.parent = parent;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        button.setEnabled(false);
        final ActionMenuItem item = button;
        new NamedThread(() -> {
            // Check for updates, then re-enable the item on the UI thread
            UpdateManager.getInstance().performManualUpdateCheck();
            Display.getDefault().asyncExec(() -> {
                // The menu may have been disposed while the check ran, and SWT throws on any use
                // of a disposed widget.
                if (!item.isDisposed()) {
                    item.setEnabled(true);
                }
            });
        }, "performManualUpdateCheck").start();
    }
}
