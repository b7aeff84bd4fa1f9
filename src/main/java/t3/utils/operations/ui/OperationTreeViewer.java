/*
 * Tree viewer for operations that installs the expansion listener, the styled label provider and
 * the content provider when it is built.
 */
package t3.utils.operations.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.ops.OperationNode;

public class OperationTreeViewer extends TreeViewer {
	public OperationTreeViewer(Tree tree) {
		super(tree);
		addTreeListener(new ExpansionStateListener(this));
		setLabelProvider(new DelegatingStyledCellLabelProvider(new OperationLabelProvider()));
		setContentProvider(new OperationTreeContentProvider());
		// Hash lookup makes the viewer map elements to items through equals and hashCode, which
		// speeds up refreshes of large trees.
		setUseHashlookup(true);
	}

	// A node's own expansion state overrides the requested one.
	@Override
	protected void setExpanded(Item item, boolean expand) {
		OperationNode node = OperationTreeView.getNode((TreeItem) item);
		if (node != null) {
			// For nodes the requested flag is ignored, so an item opens or closes according to the
			// node's own isExpanded whenever the viewer sets expansion.
			super.setExpanded(item, node.isExpanded());
		} else {
			// Items without a node keep the requested state.
			super.setExpanded(item, expand);
		}
	}

}
