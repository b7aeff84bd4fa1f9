/*
 * Tree sorter that orders database and index nodes by their own sort keys, and places leading
 * nodes before and trailing nodes after all other nodes.
 */
package app.eldanex.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.IndexNode;
import t3.utils.tree.LeadingNode;
import t3.utils.tree.SortableNode;
import t3.utils.tree.TrailingNode;

class MoveToParentListener extends ViewerComparator {
	
	final FilteredTreeViewer filteredViewer;
	
	MoveToParentListener(FilteredTreeViewer filteredViewer) {
		this.filteredViewer = filteredViewer;
	}
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Both elements must be database or index nodes and also SortableNode, otherwise the
		// default category-then-label comparison applies; for example, two index nodes with keys
		// "a" and "b" are compared by getComparator on those keys.
		if (isDatabaseOrIndex(e1) && isDatabaseOrIndex(e2)) {
			if (e1 instanceof SortableNode && e2 instanceof SortableNode) {
				SortableNode a = (SortableNode) e1;
				SortableNode b = (SortableNode) e2;
				return getComparator().compare(a.getSortKey(), b.getSortKey());
			}
		}
		return super.compare(viewer, e1, e2);
	}
	
	/**
	 * ViewerComparator puts lower categories first, so LeadingNode (-1) sorts to the top,
	 * TrailingNode (1) to the bottom, and other nodes keep the default category.
	 */
	public int category(Object element) {
		if (element instanceof LeadingNode) {
			return -1;
		} else if (element instanceof TrailingNode) {
			return 1;
		} else {
			return super.category(element);
		}
	}
	
	private boolean isDatabaseOrIndex(Object element) {
		return element instanceof DatabaseNode || element instanceof IndexNode;
	}
}
