/*
 * Mouse listener that runs a fixed action when a toolbar button is released.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunOnMouseUpListener extends MouseAdapter
{
	final Runnable action;
	final ToolbarButton owner;
	
	RunOnMouseUpListener(ToolbarButton owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}
	
	/**
	 * Trigger the action on mouse up.
	 * 
	 * @see org.eclipse.swt.events.MouseAdapter#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		// Runs on every mouse-up, whatever the button or position. The owner is not consulted.
		this.action.run();
	}
	
}
