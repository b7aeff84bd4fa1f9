package eldanex.mongodb.app;

import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionRefreshListener;
import t3.utils.treeview.ConnectionNode;
import t3.utils.widgets.SwtUtils;

/**
 * Runs after a connection was refreshed (also once per connection of a full tree refresh): expands
 * again the tree paths that were expanded before (given as dot-separated names below the
 * connection) and selects the item selected before.
 */
class RestoreTreeStateCallback implements ConnectionRefreshListener {
	final AppController controller;
	final Set expandedPaths;
	final Object selectedItem;

	RestoreTreeStateCallback(AppController controller, Set expandedPaths, Object selectedItem) {
		this.controller = controller;
		this.expandedPaths = expandedPaths;
		this.selectedItem = selectedItem;
	}

	@Override
	public void connectionRefreshed(Connection3 previous, Connection3 resolved) {
		// Tree changes go to the display thread. By the time they run, the view or its tree may be
		// gone, which is why that is checked first.
		SwtUtils.asyncExecOnDisplay(() -> {
			ConnectionTreeView view = controller.appWindow.getResultsView();
			if (view == null || view.getTree().isDisposed()) {
				return;
			}
			// the connection gets a new node, whose databases load their contents afresh
			controller.replaceConnection(previous, resolved, new java.util.HashSet(expandedPaths), selectedItem);
			Tree tree = view.getTree();
			for (TreeItem connectionItem : tree.getItems()) {
				// The connection item is matched by identity with the resolved connection. A null
				// resolved connection expands nothing.
				if (resolved != null && connectionItem.getData() instanceof ConnectionNode
						&& ((ConnectionNode) connectionItem.getData()).getConnection() == resolved) {
					expand(view, connectionItem, "");
				}
			}
			if (selectedItem != null) {
				view.getTreeViewer().setSelection(new StructuredSelection(selectedItem), true);
			}
		});
	}

	private void expand(ConnectionTreeView view, TreeItem parent, String parentPath) {
		// The connection item itself (empty path) is always expanded; deeper items only when their
		// path is listed.
		boolean expandParent = parentPath.isEmpty() || expandedPaths.contains(parentPath);
		if (!expandParent) {
			return;
		}
		view.getTreeViewer().setExpandedState(parent.getData(), true);
		for (TreeItem child : parent.getItems()) {
			if (child.getData() == null) {
				continue;
			}
			// For example, database "db" under the connection gives "db", and its child "coll"
			// gives "db.coll".
			String path = parentPath.isEmpty() ? child.getData().toString() : parentPath + "." + child.getData().toString();
			// Only listed children are visited, so "db.coll" is never reached unless "db" is
			// listed too.
			if (expandedPaths.contains(path)) {
				expand(view, child, path);
			}
		}
	}
}
