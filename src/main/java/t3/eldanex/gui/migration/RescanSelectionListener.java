/*
 * Each selection of the control calls the owning dialog's updateRescanState, without reading the
 * event.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RescanSelectionListener extends SelectionAdapter {
	final NewMappingDialog owner;

	/**
	 * Constructor
	 */
	RescanSelectionListener(NewMappingDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateRescanState();
	}
}
