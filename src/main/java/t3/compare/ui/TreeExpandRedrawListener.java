package t3.compare.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Redraws the overlay canvas when tree nodes are collapsed or expanded.
 */
class TreeExpandRedrawListener  implements ITreeViewerListener {

	final ComparisonTab owner;

	TreeExpandRedrawListener(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

	@Override
	public void treeCollapsed(TreeExpansionEvent e) {
		// Both collapse and expand change which rows are visible, so the overlay drawn over the
		// trees must be repainted to match.
		owner.overlayCanvas.redraw();
	}
	
	@Override
	public void treeExpanded(TreeExpansionEvent e) {
		owner.overlayCanvas.redraw();
	}
}
