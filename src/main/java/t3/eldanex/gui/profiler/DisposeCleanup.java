/*
 * Cancels a CancellableFuture that is still running once the widget this listener is registered on
 * is disposed; the owner reference is stored but never read.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeCleanup implements DisposeListener {

	final CancellableFuture closeable;
	final ProfilerView owner;

	DisposeCleanup(ProfilerView owner, CancellableFuture closeable) {
		this.owner = owner;
		this.closeable = closeable;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {

		if (null != closeable && !closeable.isFinished()) {
			closeable.cancel();
		}
	}
}
