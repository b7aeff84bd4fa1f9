/*
 * Lists a database's GridFS bucket names under a "GridFS Buckets" folder; each load clears the old
 * nodes and creates one bucket node per name the connection returns.
 */
package t3.utils.explorer.node;

import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.DatabaseNode;

public class GridFsBucketsNode extends TreeNode<BucketNode> {
	/**
	 * Also returned by typeKey, so it keys this folder's stored color and its equality with other
	 * bucket folders.
	 */
	public static final String BUCKETS_KEY = "$Buckets";

	public GridFsBucketsNode(final DatabaseNode database) {
		super(database);
	}

	@Override
	public String getName() {
		final String name = "GridFS Buckets";
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return BUCKETS_KEY;
	}

	@Override
	public synchronized void loadChildren() {
		clear();

		final Connection3 connection = getConnection();
		if (connection == null) {
			return;
		}

		final List buckets = connection.getGridfsBuckets(getDatabaseName());
		// A null list leaves the folder empty, which isLoaded reports as loaded with a count of
		// zero.
		if (null == buckets) {
			return;
		}

		for (Object bucket : buckets) {
			new BucketNode((String) bucket, this);
		}
	}

	public synchronized void showLoading() {
		new BucketNode("Loading...", this).setHidden(true);
	}
}
