/*
 * Brings a JFace window's shell to the front and forces it active whenever this runnable is
 * executed.
 */
package app.utils.docsview;

import org.eclipse.jface.window.Window;

class ActivateShellRunnable implements Runnable {
	final DocumentViewBase owner;
	final Window window;
	ActivateShellRunnable(DocumentViewBase owner, Window window) {
		this.owner = owner;
		this.window = window;
	}
	@Override
	public void run() {
		window.getShell().forceActive();
	}
}
