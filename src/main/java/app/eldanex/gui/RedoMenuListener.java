/*
 * Mouse listener that opens the DocLinks link with the system's associated program, then disposes
 * the tooltip it belongs to.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

class RedoMenuListener extends MouseAdapter {
	
	final Tooltip tooltip;
	
	RedoMenuListener(final Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	public void mouseDown(final MouseEvent e) {
		Program.launch(DocLinks.globalToolbarTooltipBuy.asString());
		tooltip.dispose();
	}

}
