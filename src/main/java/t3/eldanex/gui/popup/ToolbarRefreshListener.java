package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * Pop-out button of the operations pane: the pane moves into a full tab of the active folder; the
 * pane is stored but the move always goes through the application task bar.
 */
class ToolbarRefreshListener extends SelectionAdapter
{
	final OperationsPane pane;
	
	/**
	 * Create a listener updating the associated toolbar. 
	 */
	ToolbarRefreshListener(OperationsPane pane) {
		this.pane = pane;
	}

	/**
	 * Move the operations into their tab.
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent) 
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The pane moves into its tab first, then the task bar is laid out without it.
		AppWindow.getInstance().getTaskBar().detachOperations();
		AppWindow.getInstance().getTaskBar().layout();
	}
}
