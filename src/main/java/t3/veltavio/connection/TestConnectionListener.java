package t3.veltavio.connection;

import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.ProgressDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

/**
 * "Test Connection" button of the SQL connection dialog: connects with the settings entered so
 * far, shows the steps in a progress dialog that stays open, and closes the test connection again.
 * While the test runs, Cancel of the connection dialog stops it.
 */
class TestConnectionListener extends SelectionAdapter {

    final SqlConnectionDialog dialog;

    TestConnectionListener(SqlConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            // The entered values go into the edited copy only; the stored connection is untouched.
            dialog.saveToConnection(false);
        } catch (Exception ex) {
            MessageDialogs.showError(dialog.getShell(), "Test Connection", ex);
            return;
        }
        // editedConnection holds the values that saveToConnection(false) has just written, so the
        // test uses what is typed in the dialog now.
        SqlConnection connection = dialog.editedConnection;
        // details shown; the dialog stays open until the user closes it
        ProgressDialog progress = new ProgressDialog(dialog.getShell(), true);
        progress.setConnectingTo(connection);
        // The buttons are off while the test runs, so a second test cannot start. Every path turns
        // them back on: a failure to start below, or the end of the future.
        dialog.setButtonsEnabled(false);
        final Future future;
        try {
            future = dialog.connectionManager.testConnection(connection, progress);
        } catch (RuntimeException ex) {
            dialog.setButtonsEnabled(true);
            MessageDialogs.showError(dialog.getShell(), "Test Connection", ex);
            return;
        }
        // Waiting on the future here, off the UI thread, keeps the progress dialog responsive. The
        // buttons are turned back on through asyncExec because SWT widgets may only be touched on
        // the UI thread.
        new NamedThread(() -> {
            try {
                // A cancelled test ends here too: CancellationException is a RuntimeException and
                // is caught below.
                future.get();
            } catch (Exception ex) {
                // the connector has already reported the failure to the progress dialog
                Logger.debug(ex, "Test connection failed");
            }
            Display.getDefault().asyncExec(() -> {
                // The dialog may have been closed or cancelled before the test ended, and touching
                // a disposed widget throws.
                if (!SwtUtils.isWidgetDisposedOrNull(dialog.getShell())) {
                    dialog.setButtonsEnabled(true);
                }
            });
        }, "SQL Connection Dialog: test connection").start();
    }
}
