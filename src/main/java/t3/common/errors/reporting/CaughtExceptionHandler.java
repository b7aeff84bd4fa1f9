package t3.common.errors.reporting;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.common.crash.reports.CrashDetector;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Handles errors nothing else caught: logs them, records a crash report and tells the user.
 */
public class CaughtExceptionHandler {

	private static final CaughtExceptionHandler INSTANCE = new CaughtExceptionHandler();

	/**
	 * Not volatile: it is only touched on the UI thread, because showError returns early
	 * elsewhere.
	 */
	private boolean showing;

	private CaughtExceptionHandler() {
	}

	public static CaughtExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void handleCaughtException(Throwable t) {
		// Logging and recording happen on any thread, so background errors are kept even without a
		// dialog.
		Logger.error(t, "Unexpected error");
		CrashDetector.getInstance().recordCrash(t);
		showError(t);
	}

	/** On the UI thread only, and never while the previous error is still shown. */
	private void showError(Throwable t) {
		Display display = Display.getCurrent();
		if (display == null || display.isDisposed() || showing) {
			return;
		}
		showing = true;
		try {
			Shell shell = display.getActiveShell();
			MessageDialogs.showError(shell, AppInfo.getName() + " - Unexpected error", "An unexpected error occurred.", t);
		} catch (RuntimeException e) {
			Logger.error(e, "Could not show the error");
		} finally {
			// Reset in finally, so a dialog that failed does not suppress later ones.
			showing = false;
		}
	}
}
