/*
 * Process-wide registry of run states keyed by UUID, plus helpers that report a failed job either
 * in an error dialog or by failing its timer. A caller registers a UUID and then claims it with
 * tryStart. The status check and the update in tryStart run under the same instance lock.
 */
package t3.utils.importexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ops.ElapsedTimer;

public class Dialogs {

	private static Dialogs instance;

	private Dialogs() {
	}

	public static Dialogs getInstance() {
		if (instance == null) {
			instance = new Dialogs();
		}
		return instance;
	}

	/**
	 * Maps a UUID to its RunState. An unregistered UUID reads as null, so it counts as not running
	 * and tryStart will claim it.
	 */
	private Map statuses = new HashMap<>();

	public synchronized void register(UUID uuid) {
		statuses.put(uuid, RunState.NOT_RUNNING);
	}

	public synchronized RunState getStatus(UUID uuid) {
		return (RunState) statuses.get(uuid);
	}

	public synchronized boolean isRunning(UUID uuid) {
		return getStatus(uuid) == RunState.RUNNING;
	}

	public synchronized boolean tryStart(UUID uuid) {
		if (Dialogs.getInstance().getStatus(uuid) == RunState.RUNNING) {
			return false;
		}
		statuses.put(uuid, RunState.RUNNING);
		return true;
	}

	/**
	 * The shell comes from a supplier, so it is only looked up when the dialog is shown.
	 */
	public void showFailureDialog(String title, String text, Supplier shellSupplier) {
		MessageDialogs.showError((Shell) shellSupplier.get(), "Failed to execute " + title, text);
	}

	public void logException(String title, String text, ElapsedTimer job) {
		job.fail("Failed to execute " + title, new Exception(text));
	}

	/**
	 * Uses the same message as logException, but the cause is an AuthenticationException, so the
	 * cause type tells the two apart.
	 */
	public void logFailure(String title, String text, ElapsedTimer job) {
		job.fail("Failed to execute " + title, new AuthenticationException(text));
	}
}
