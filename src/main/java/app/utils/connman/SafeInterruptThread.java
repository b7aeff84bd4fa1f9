package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * The worker thread of a progress dialog: a daemon thread whose work ends quietly when it is
 * interrupted or fails, so a closing dialog never leaves an error behind.
 */
class SafeInterruptThread extends Thread {
	final ProgressDialog owner;

	SafeInterruptThread(ProgressDialog owner, Runnable work, String name) {
		super(() -> {
			try {
				work.run();
			} catch (RuntimeException e) {
				Logger.debug(e, "Progress worker stopped");
			}
		}, name);
		this.owner = owner;
		// A daemon thread, so a running worker never keeps the application from exiting.
		setDaemon(true);
	}
}
