package app.utils.docsview;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Re-applies the search highlights after a tree item was expanded or collapsed with the mouse.
 * The viewer creates or drops the child items after the event, so the update runs afterwards.
 */
class TreeExpansionRefresher implements ITreeViewerListener {
	final DocumentTreeView owner;

	TreeExpansionRefresher(DocumentTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		refreshLater();
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		refreshLater();
	}

	private void refreshLater() {
		// Without find text there are no highlights to restore, so nothing is scheduled.
		if (owner.isDisposed() || !owner.searchBar.hasFindText()) {
			return;
		}
		owner.getDisplay().asyncExec(() -> {
			// The view may be disposed before the deferred call runs, so this is checked again.
			if (!owner.isDisposed()) {
				owner.updateSearchHighlights();
			}
		});
	}
}
