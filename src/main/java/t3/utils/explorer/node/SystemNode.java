/*
 * Lists a database's system collections under a "System" folder. loadChildren clears the folder
 * and fetches the system collection names. It makes one collection node per name, with that
 * collection's time-series flag and its own loading placeholder. Unlike the regular collections
 * folder, it does not skip empty names and attaches no history or clustered state.
 */
package t3.utils.explorer.node;

import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.CollectionNode;

public class SystemNode extends TreeNode<CollectionNode> {
	public SystemNode(final DatabaseNode database) {
		super(database);
	}

	@Override
	public String getName() {
		final String name = "System";
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return "$System";
	}

	@Override
	public synchronized void loadChildren() {
		clear();

		final Connection3 connection = getConnection();
		if (connection == null) {
			return;
		}

		final String dbName = getDatabaseName();
		final List systemCollectionNames = connection.getSystemCollections(dbName);
		if (null == systemCollectionNames) {
			return;
		}

		for (Object collectionName : systemCollectionNames) {
			Boolean tsFlag = connection.getSystemTimeSeriesFlag(dbName, (String) collectionName);
			// The child's own placeholder makes its contents read as not loaded.
			new CollectionNode((String) collectionName, tsFlag, this).getChildContainer().showLoading();
		}
	}

	public synchronized void showLoading() {
		new CollectionNode("Loading...", this).setHidden(true);
	}
}
