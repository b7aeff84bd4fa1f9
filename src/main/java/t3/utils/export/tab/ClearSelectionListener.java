/*
 * Selection handler that switches the incremental section back to field entry. It re-enables
 * whichever field widget exists, copies its text into resumeField, and clears and disables the
 * resume point.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {
	final IncrementalExecutionDialog section;
	ClearSelectionListener(IncrementalExecutionDialog section) {
		this.section = section;
	}
	
	public void widgetSelected(SelectionEvent event) {
		if(section.fieldText != null) {
			section.fieldText.setEnabled(true);
			section.resumeField = section.fieldText.getText();
		}
		// When both widgets exist, the combo runs second, so its text overwrites the value taken
		// from the text field.
		if(section.fieldCombo != null) {
			section.fieldCombo.setEnabled(true);
			section.resumeField = section.fieldCombo.getText();
		}
		section.resumePoint = null;
		section.resumePointPicker.setEnabled(false);
	}
}
