package app.history;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

/**
 * Runnable that shows error dialog with exception
 */
@FunctionalInterface
public interface DialogRunnable {
    /**
     * Like Runnable but may throw; runWithErrorDialog reports the failure to the user.
     */
    void run() throws Exception;

    /**
     * This method does not throw.
     * <p>If checked exception is thrown from <b>run</b> method then it will show error dialog to user with exception instance that was thrown.</p>
     */
    static void runWithErrorDialog(final DialogRunnable dialogRunnable, final Shell shell) {
        try {
            dialogRunnable.run();
        } catch (Exception e) {
            // The dialog is posted to the UI thread, so this can be called from worker threads.
            SwtUtils.runInUiThread(() -> {
                MessageDialogs.showError(shell, "Error", e);
            });
        }
    }
}
