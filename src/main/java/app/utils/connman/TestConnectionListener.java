package app.utils.connman;

import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.widgets.SwtUtils;

/**
 * "Test Connection" button: connects with the settings entered so far, shows the steps in a
 * progress dialog that stays open, and closes the test connection again.
 */
class TestConnectionListener extends SelectionAdapter {

	final ConnectionDialog dialog;

	TestConnectionListener(ConnectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			// Inputs are read first; invalid input shows an error and nothing connects.
			dialog.readInputs();
		} catch (Exception ex) {
			dialog.showError(ex);
			return;
		}
		Connection4 connection = dialog.buildConnection();
		// details shown; the dialog stays open until the user closes it
		ProgressDialog progress = new ProgressDialog(dialog.getShell(), true);
		progress.setConnectingTo(connection);
		// Buttons stay disabled during the test, and every exit path below enables them again.
		dialog.setButtonsEnabled(false);
		final Future future;
		try {
			future = dialog.connectionManager.connectAsync(connection, ConnectMode.TEST_CONNECTION, progress);
		} catch (RuntimeException ex) {
			dialog.setButtonsEnabled(true);
			dialog.showError(ex);
			return;
		}
		// A null future means no attempt was started, so there is nothing to wait for.
		if (future == null) {
			dialog.setButtonsEnabled(true);
			return;
		}
		// Waits on the future off the UI thread, so the dialog stays responsive.
		new NamedThread(() -> {
			Connection3 session = null;
			try {
				session = (Connection3) future.get();
			} catch (Exception ex) {
				Logger.debug(ex, "Test connection failed");
			}
			// A session opened by the test is closed; without one, the progress dialog is finished
			// here.
			if (session != null) {
				dialog.connectionManager.closeSession(session);
			} else {
				progress.finish();
			}
			Display.getDefault().asyncExec(() -> {
				// The dialog may already be closed by the time this runs.
				if (!SwtUtils.isWidgetDisposedOrNull(dialog.getShell())) {
					dialog.setButtonsEnabled(true);
				}
			});
		}, "Connection Dialog: test connection").start();
	}
}
