package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.FormLayouts;

/**
 * Releasing the mouse on a sort row's drag icon shows the icon's tooltip text in a focused popup
 * next to it.
 */
class ShowTooltipOnMouseUp extends MouseAdapter {

	final SortFieldRow row;
	final Label label;

	ShowTooltipOnMouseUp(SortFieldRow row, Label label) {
		this.row = row;
		this.label = label;
	}

	@Override
	public void mouseUp(MouseEvent event) {
		// A new popup is built on every mouse-up, using the label's current tooltip text.
		Shell popup = FormLayouts.createPopupNearControl(row.getShell(), label.getToolTipText(), 200, 200, label);
		popup.setVisible(true);
		// Focus moves to the popup only after it is visible.
		popup.setFocus();
	}
}
