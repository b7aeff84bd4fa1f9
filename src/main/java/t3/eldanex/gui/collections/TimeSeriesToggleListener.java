package t3.eldanex.gui.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the enabled state of the dialog's option fields on selection.
 */
class TimeSeriesToggleListener extends SelectionAdapter {
	final AddCollectionDialog dialog;

	TimeSeriesToggleListener(final AddCollectionDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * @see SelectionListener#widgetSelected(SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// Every radio button change re-evaluates all option groups, because selecting one radio
		// deselects the others.
		dialog.updateEnabledStates();
	}
}
