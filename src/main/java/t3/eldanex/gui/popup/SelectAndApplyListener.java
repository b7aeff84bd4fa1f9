package t3.eldanex.gui.popup;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to a selection event and re-applies
 * the current selection of the owner's
 * resource tree.
 */
class SelectAndApplyListener extends SelectionAdapter {

	/* the owning resources pane */
	final MyResourcesPane owner;

	/**
	 * Constructs the event listener 
	 * with the associated pane.
	 * 
	 * @param owner the resources pane.
	 */
	SelectAndApplyListener(MyResourcesPane owner) {
		this.owner = owner;
	}
	
	/**
	 * Re-applies the tree selection.
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent) 
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {

		// The tree may not exist yet; without it the event is ignored.
		if(this.owner.resourceTree != null) {
			ISelection selectedBuckets = this.owner.resourceTree.viewer.getSelection();
			// Re-applying the unchanged selection forces dependents to refresh for the same nodes.
			this.owner.resourceTree.viewer.setSelection(selectedBuckets);
		}
	}

}
