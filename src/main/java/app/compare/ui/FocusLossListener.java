package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Listener installed into the text boxes that handles a focus loss. When this happens, the page size is read again.
 */
class FocusLossListener extends FocusAdapter {
	/**
	 * Reference back to the base panel to allow finding the controls
	 */
	final SyncViewContainer context;

	/**
	 * Keeps the context whose page size is updated.
	 */
	FocusLossListener(SyncViewContainer outer) {
		this.context = outer;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Detaches before the page size is read again.
		context.onDetach();
		// Reads the page size again after editing; this does not reload any page.
		context.pageSize = context.readPageSize();
	}
}
