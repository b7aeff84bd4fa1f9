package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Listener installed into the text boxes that handles a focus gain by detaching in the context.
 */
class FocusGainListener extends FocusAdapter {
	/**
	 * Reference back to the base panel to allow finding the controls
	 */
	final SyncViewContainer context;

	/**
	 * Keeps the context that handles the detach.
	 */
	FocusGainListener(SyncViewContainer outer) {
		this.context = outer;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Every focus gain detaches, with no check of what had focus before.
		context.onDetach();
	}
}
