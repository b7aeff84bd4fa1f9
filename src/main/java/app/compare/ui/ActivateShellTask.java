/*
 * Runnable that brings the given window's shell to the front and gives it input focus when run.
 */
package app.compare.ui;

import org.eclipse.jface.window.Window;

class ActivateShellTask implements Runnable {

	final SyncViewContainer view;
	final Window window;

	ActivateShellTask(SyncViewContainer view, Window window) {
		this.view = view;
		this.window = window;
	}

	@Override
	public void run() {
		this.window.getShell().forceActive();
	}
}
