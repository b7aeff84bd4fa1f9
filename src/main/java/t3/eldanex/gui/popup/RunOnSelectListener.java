/*
 * Selection listener that runs a fixed action when a toolbar button is selected.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelectListener extends SelectionAdapter
{
	final Runnable action;
	final ToolbarButton owner;
	
	RunOnSelectListener(ToolbarButton owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	/**
	 * Trigger the action on selection.
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent) 
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs on each selection event. The event contents and the owner are not consulted.
		this.action.run();
	}
}
