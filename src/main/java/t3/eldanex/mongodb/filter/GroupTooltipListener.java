package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.FormLayouts;

/**
 * On mouse release, shows the condition group's drag-handle tooltip text in a popup placed near
 * that handle, then makes the popup visible and focused.
 */
class GroupTooltipListener extends MouseAdapter {

	final ConditionGroup owner;
	
	GroupTooltipListener(final ConditionGroup owner) {
		this.owner = owner;
	}
	
	@Override public void mouseUp(MouseEvent event) {
		
		final Shell popup = FormLayouts.createPopupNearControl(owner.getShell(), owner.dragHandle.getToolTipText(), 200, 200, owner.dragHandle);
		popup.setVisible(true);
		popup.setFocus();
	}
}
