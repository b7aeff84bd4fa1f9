/*
 * Turns any selection on the fixed-date editor's date picker into a METHOD_UPDATE dispatch with no
 * payload, sent through the editor's controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class FixedDateSelectionListener extends SelectionAdapter {
	final FixedDateEditor owner;

	FixedDateSelectionListener(FixedDateEditor fixedDatePane) {
		owner = fixedDatePane;
	}

	@Override
	public void widgetSelected(SelectionEvent ev) {
		owner.controller.dispatch(UpdateEventType.METHOD_UPDATE, null);
	}
}
