/*
 * Fills the tree's context menu each time it is shown, passing the tree's own menu to the owner's
 * fillMenu, so the entries are built at show time.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter {
	final MigrationTreeMenu owner;

	/**
	 * Constructor
	 */
	MenuShownListener(MigrationTreeMenu owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e) {
		TreeViewer treeViewer = owner.view.getTreeViewer();
		owner.fillMenu(treeViewer.getTree().getMenu());
	}
}
