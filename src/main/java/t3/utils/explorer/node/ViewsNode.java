/*
 * Lists a database's views under a "Views" folder. loadChildren clears the folder and adds one
 * view node per view the connection returns, stopping with no children when there is no connection
 * or the list is null.
 */
package t3.utils.explorer.node;

import java.util.List;

import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.ViewNode;

public class ViewsNode extends TreeNode<ViewNode> {
	public ViewsNode(final DatabaseNode database) {
		super(database);
	}

	@Override
	public String getName() {
		final String name = "Views";
		// Two views give "Views (2)", while a lone hidden placeholder gives "Views (...)".
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return "$Views";
	}

	@Override
	public synchronized void loadChildren() {
		clear();

		final Connection3 connection = getConnection();
		if (connection == null) {
			return;
		}

		final List<ViewOptionConnection> views = connection.getViews(getDatabaseName());
		if (null == views) {
			return;
		}

		for (final ViewOptionConnection view : views) {
			new ViewNode(view, this);
		}
	}

	public synchronized void showLoading() {
		new ViewNode("Loading...", this).setHidden(true);
	}
}
