package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

/**
 * Any selection on the owning pane asks the controller to refresh the example output.
 */
class ExampleUpdateListener extends SelectionAdapter {
	final DateIntervalPane owner;

	ExampleUpdateListener(DateIntervalPane yearByYearPane) {
		owner = yearByYearPane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
	}
}
