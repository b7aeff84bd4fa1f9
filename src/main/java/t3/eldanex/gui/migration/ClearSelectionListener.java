/*
 * Calls the owning tree menu's unsetPrimaryKey each time the control is selected; the selection
 * event itself is never read.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {
	final MigrationTreeMenu owner;

	/**
	 * Constructor
	 */
	ClearSelectionListener(MigrationTreeMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.unsetPrimaryKey();
	}
}
