/*
 * Focus handler that calls onDetach on the given view whenever the control it is registered on
 * gains focus.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusResetListener extends FocusAdapter {

	final SyncViewContainer view;

	FocusResetListener(SyncViewContainer documentPair) {
		this.view = documentPair;
	}

	@Override
	public void focusGained(FocusEvent e) {
		this.view.onDetach();
	}
}
