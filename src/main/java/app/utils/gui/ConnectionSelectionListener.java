/*
 * Handles a selection event for a ConnectionView. It disconnects every system connection whose
 * node is not in the current tree selection, then calls selectConnection(true, null). After that
 * it puts the tree selection back to the nodes that were selected before and notifies the owner.
 * The selection is captured before selectConnection runs, so it can be applied again afterwards.
 */
package app.utils.gui;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.treeview.TreeNode;

class ConnectionSelectionListener extends SelectionAdapter {
	final ConnectionView owner;

	ConnectionSelectionListener(ConnectionView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		List<Connection3> systemConnections = AppWindow.getInstance().getResultsView().getSystemConnections();
		List<TreeNode> previousSelection = owner.treeViewer.getStructuredSelection().toList();
		// Collecting into a Set makes each membership test in the loop cheap.
		Set<Connection3> selected = previousSelection.stream().map(TreeNode::getConnection).collect(Collectors.toSet());

		for (Connection3 con : systemConnections) {
			if (!selected.contains(con)) {
				AppWindow.getInstance().getConnectionManager().disconnect(con);
			}
		}

		owner.selectConnection(true, null);
		// The earlier list of nodes is applied again, so the tree ends up with the same nodes
		// selected as before selectConnection ran.
		owner.treeViewer.setSelection(new StructuredSelection(previousSelection));
		owner.onSelectionChanged();
	}
}
