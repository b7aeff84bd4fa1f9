/*
 * Calls the owning dialog's startExport each time the control is selected, without reading
 * anything from the event.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
	final UnitEditorDialog owner;

	/**
	 * Constructor
	 */
	ApplySelectionListener(UnitEditorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.startExport();
	}
}
