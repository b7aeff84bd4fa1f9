/*
 * On each selection, copies the true button's state into a BooleanSubstitutionPanel's
 * booleanValue.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StateToggleListener extends SelectionAdapter {
	final BooleanSubstitutionPanel owner;

	StateToggleListener(BooleanSubstitutionPanel booleanSubstitutionPane) {
		owner = booleanSubstitutionPane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reads trueButton whichever button fired, so booleanValue always mirrors that button's
		// state.
		owner.booleanValue = owner.trueButton.getSelection();
	}
}
