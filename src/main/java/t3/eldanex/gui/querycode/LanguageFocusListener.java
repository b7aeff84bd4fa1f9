/*
 * Reports focus on the language combo to the owning widget as a user interaction.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class LanguageFocusListener extends FocusAdapter {

	final QueryCodeWidget owner;

	LanguageFocusListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.onUserInteraction();
	}

}
