package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * Selection listener that refreshes the task bar buttons and layout; the pane is stored but the
 * refresh always targets the application task bar.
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
	 * Refresh the associated toolbar.
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent) 
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Buttons are refreshed before the layout so the layout pass sees the updated buttons.
		AppWindow.getInstance().getTaskBar().refreshButtons();
		AppWindow.getInstance().getTaskBar().refreshLayout();
	}
}
