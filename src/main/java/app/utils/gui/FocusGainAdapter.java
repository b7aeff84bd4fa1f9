/*
 * Focus listener that passes focus to the inner Text of a FilterTextBox whenever the composite
 * itself gains focus.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainAdapter extends FocusAdapter {
	final FilterTextBox owner;

	FocusGainAdapter(FilterTextBox owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		owner.textControl.setFocus();
	}
}
