/*
 * The reverse of the clear handler: disables whichever field widgets exist, enables the resume
 * point picker and takes its current value as the resume point.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.pylo.ResumePoint;

class ToggleSelectionListener extends SelectionAdapter {
	final IncrementalExecutionDialog section;
	ToggleSelectionListener(IncrementalExecutionDialog section) {
		this.section = section;
	}
	
	public void widgetSelected(SelectionEvent event) {
		if(section.fieldText != null)
			section.fieldText.setEnabled(false);
		if(section.fieldCombo != null)
			section.fieldCombo.setEnabled(false);
		section.resumePointPicker.setEnabled(true);
		// The cast throws if the picker holds a value that is not a ResumePoint.
		section.resumePoint = (ResumePoint)section.resumePointPicker.getSelectedValue();
	}
}
