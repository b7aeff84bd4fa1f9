/*
 * Stores the new index from the owner's type combo and calls onFieldChanged(true) only when it
 * differs from the stored index, so reselecting the same type does nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldTypeSelectionListener extends SelectionAdapter {
	final OptionsPanel owner;

	/**
	 * Constructor
	 */
	FieldTypeSelectionListener(OptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(owner.typeCombo.getSelectionIndex() != owner.fieldTypeIndex) {
			owner.fieldTypeIndex = owner.typeCombo.getSelectionIndex();
			owner.onFieldChanged(true);
		}
	}
}
