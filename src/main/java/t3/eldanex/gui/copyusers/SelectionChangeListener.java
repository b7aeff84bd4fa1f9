/*
 * Re-evaluates RolesTab's button states on every selection change of the viewer.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener implements ISelectionChangedListener {
	final RolesTab view;
	
	SelectionChangeListener(RolesTab view) {
		this.view = view;
	}
	
	@Override public void selectionChanged(SelectionChangedEvent event) {
		view.updateButtonStates();
	}
}
