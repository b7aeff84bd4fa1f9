/*
 * When the watched widget is disposed, calls dispose on every ViewerEventHandler registered with
 * the host.
 */
package t3.utils.columns;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeAllListener implements DisposeListener {
	DisposeAllListener(TableColumnsHost x) {
		owner = x;
	}
	final TableColumnsHost owner;

	@Override
	public void widgetDisposed(final DisposeEvent e) {
		owner.listeners.forEach(ViewerEventHandler::dispose);
	}
}
