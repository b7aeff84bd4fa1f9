/*
 * Reports focus gained by the code editor to the owning widget as a user interaction.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusActivateListener extends FocusAdapter {
	final QueryCodeWidget owner;

	FocusActivateListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent event) {
		owner.onUserInteraction();
	}
}
