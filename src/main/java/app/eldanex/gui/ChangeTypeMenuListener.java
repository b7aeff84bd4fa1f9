package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the global toolbar closes its tooltip.
 */
class ChangeTypeMenuListener extends MouseAdapter {

	@Override
	public void mouseDown(MouseEvent e) {
		// Only mouse down is handled; other mouse events keep the adapter's empty defaults.
		GlobalToolBarManager.hideTooltip();
	}
}
