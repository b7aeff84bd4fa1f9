/*
 * When the mouse is released over a rule editor's drag handle, this opens a popup near the handle
 * showing the handle's tooltip text, then makes it visible and gives it focus.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.FormLayouts;

class DragStartListener extends MouseAdapter {

	final FieldRuleEditor owner;
	
	DragStartListener(final FieldRuleEditor owner) {
		this.owner = owner;
	}
	
	@Override public void mouseUp(MouseEvent event) {
		
		final Shell popup = FormLayouts.createPopupNearControl(owner.getShell(), owner.dragHandle.getToolTipText(), 200, 200, owner.dragHandle);
		popup.setVisible(true);
		popup.setFocus();
	}
}
