/*
 * Lists a database's collections as child nodes under a "Collections" folder in the tree.
 * loadChildren clears the folder, asks the connection for collection names and logs their count
 * through telemetry. It then creates one node per non-empty name, each with its flag, clustered
 * state and its own loading placeholder, and attaches a history node when history applies. The
 * label shows the child count once loaded, or "(...)" while a lone hidden placeholder is the only
 * child.
 */
package t3.utils.explorer.node;

import java.util.List;

import app.collection.history.ui.CollectionHistoryHelper;
import app.utils.connman.Connection3;
import t3.utils.treeview.CollectionHistoryNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.telemetry.TelemetryLogger;

public class CollectionsNode extends TreeNode<CollectionNode3> {
	public CollectionsNode(final DatabaseNode database) {
		super(database);
	}

	@Override
	public String getName() {
		final String name = "Collections";
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return "$Collections";
	}

	@Override
	public synchronized void loadChildren() {
		// Clearing first makes a reload replace the old children rather than append to them, and
		// it frees the ids they had reserved.
		clear();

		final Connection3 connection = getConnection();
		if (connection == null) {
			return;
		}

		final String dbName = getDatabaseName();
		// A collection's history is listed under it while history is enabled and recording for the connection.
		final boolean history = CollectionHistoryHelper.isHistoryEnabledForConnection(connection)
				&& CollectionHistoryHelper.isRecordingOn(connection);
		final List collectionNames = connection.getCollectionNames(dbName, false);
		if (null == collectionNames) {
			return;
		}

		// The logged count is the raw list size, so it includes any empty names that the loop
		// below skips.
		TelemetryLogger.INSTANCE.logCollectionCount(getDatabaseNode(), collectionNames.size());

		for (final Object collectionName : collectionNames) {
			Boolean tsFlag = connection.getFlag(dbName, (String) collectionName);
			boolean isClustered = connection.isClustered(dbName, (String) collectionName);
			// An empty name gets no node, although its flag and clustered state have already been
			// queried above.
			if (!((String) collectionName).isEmpty()) {
				CollectionNode3 collection = new CollectionNode3((String) collectionName, tsFlag, this, isClustered);
				// Gives the new collection its own hidden placeholder, so its contents read as not
				// loaded.
				collection.getChildContainer().showLoading();
				if (history) {
					collection.setHistoryNode(new CollectionHistoryNode(collection));
				}
			}
		}
	}

	public synchronized void showLoading() {
		new CollectionNode3("Loading...", this).setHidden(true);
	}
}
