package t3.compare.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drops onto the target tree: a source collection dropped on a target collection, or a source
 * database on a target database, adds comparisons; nodes dragged from the query builder add
 * their connection to the target side.
 */
class ComparisonDropAdapter extends ViewerDropAdapter {

	final ComparisonTab owner;

	ComparisonDropAdapter(ComparisonTab owner, Viewer viewer) {
		super(viewer);
		this.owner = owner;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// The owner decides for each target, operation and transfer type; this adapter keeps no
		// state.
		return owner.canDrop(target, operation, transferType);
	}

	@Override
	public boolean performDrop(Object data) {
		// The dropped data is not handed on; only the target under the pointer is.
		return owner.performDrop(getCurrentTarget());
	}
}
