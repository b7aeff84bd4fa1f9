/*
 * Mouse-up handler for a vertical tab that works with the pop-up window's ready flag.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.eldanex.gui.AppWindow;

class PanelToggleListener extends MouseAdapter
{
	final Runnable action;
	final VerticalTab tab;
	
	PanelToggleListener(VerticalTab parent, Runnable action) {
		this.tab = parent;
		this.action = action;
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		
		/* a pop-up was just closed: only reset the flag */
		if(AppWindow.getInstance().isReady()) {
			// The flag is set when a pop-up closes. A click while it is set only clears it and
			// runs nothing.
			AppWindow.getInstance().setReady(false);
		}
		else {
			
			// The tab is marked selected only while the task bar is collapsed. The action runs
			// either way.
			if(AppWindow.getInstance().getTaskBar().isCollapsed())
				this.tab.setSelected(true);
			
			/* perform operation-specific action */
			this.action.run();
		}
	}
	
}
