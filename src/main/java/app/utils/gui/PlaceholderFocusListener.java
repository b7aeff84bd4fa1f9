/*
 * Focus handler for a filter box that toggles between an absent text, shown as a placeholder, and
 * an empty editable text.
 */
package app.utils.gui;

import java.util.Optional;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class PlaceholderFocusListener implements FocusListener {
	final FilterTextBox	owner;

	PlaceholderFocusListener(FilterTextBox owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if(!owner.getOptionalText().isPresent()) {
			// On focus an absent text becomes an empty one, so typing starts from an empty string.
			owner.setOptionalText(Optional.of(""));
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if(owner.getOptionalText().orElse("").isEmpty()) {
			// Both absent and empty text count as empty here, so leaving the field with nothing
			// typed clears the value.
			owner.clearValue();
		}
	}
}
