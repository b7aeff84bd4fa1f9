package t3.utils.treeview;

import java.util.Optional;

import t3.utils.connman.client.CollectionType;
import t3.utils.explorer.node.TreeNode;

/**
 * Tree node for a collection. Creating the node adds it to its parent folder; its indexes are
 * listed under its own index group.
 */
public class CollectionNode3 extends DatabaseObjectNode {
	private final IndexGroupNode indexGroup;
	private final Boolean timeSeries;
	private final boolean clustered;
	private CollectionHistoryNode historyNode = null;
	private boolean error = false;
	private Boolean countKnown = null;

	public CollectionNode3(String name, TreeNode parent) {
		// A plain collection: time series unknown (null) and not clustered, so isTimeSeries
		// answers false.
		this(name, null, parent, false);
	}

	public CollectionNode3(String name, Boolean timeSeries, TreeNode parent, boolean clustered) {
		super(name, parent);
		this.timeSeries = timeSeries;
		this.clustered = clustered;
		// The index group exists before the node is added to its parent. With a null parent the
		// node is never added.
		this.indexGroup = new IndexGroupNode(this);
		if (parent != null) {
			parent.addChild(this);
		}
	}

	/**
	 * Databases other than admin, local and config.
	 */
	public static boolean isNonSystemDatabase(String databaseName) {
		// The names are compared exactly and case sensitively; null counts as a non-system
		// database.
		return !("admin".equals(databaseName) || "local".equals(databaseName) || "config".equals(databaseName));
	}

	public IndexGroupNode getChildContainer() {
		return indexGroup;
	}

	public IndexGroupNode getIndexGroup() {
		return indexGroup;
	}

	public IndexGroupNode getIndexFolder() {
		return indexGroup;
	}

	/**
	 * The collection history node, present once history has been set up for this collection.
	 */
	public Optional<CollectionHistoryNode> getIndexNode() {
		return Optional.ofNullable(historyNode);
	}

	public void setHistoryNode(CollectionHistoryNode historyNode) {
		this.historyNode = historyNode;
	}

	/**
	 * The node the history node hangs under: the collection itself.
	 */
	public CollectionNode3 getDocument() {
		return this;
	}

	public boolean isTimeSeries() {
		// A null flag (not known) counts as not time series.
		return Boolean.TRUE.equals(timeSeries);
	}

	public Boolean getTimeSeries() {
		return timeSeries;
	}

	public boolean isClustered() {
		return clustered;
	}

	public boolean isView() {
		return false;
	}

	public CollectionType getCollectionKind() {
		// A view wins over time series, and time series over clustered.
		if (isView()) {
			return CollectionType.VIEW;
		}
		if (isTimeSeries()) {
			return CollectionType.TIMESERIES;
		}
		return clustered ? CollectionType.CLUSTERED_COLLECTION : CollectionType.COLLECTION;
	}

	public DatabaseNode getOwningDatabase() {
		return getDatabase();
	}

	public boolean isError() {
		return error;
	}

	public CollectionNode3 setError(boolean error) {
		this.error = error;
		return this;
	}

	public Boolean getCountKnown() {
		return countKnown;
	}

	public void setCountKnown(Boolean countKnown) {
		this.countKnown = countKnown;
	}

	/**
	 * System indexes are listed for system collections only.
	 */
	public boolean isShowSystem() {
		return isSystemNode();
	}

	public boolean isSystemNode() {
		return false;
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * Loaded once the index group holds something other than its loading placeholder.
	 */
	public boolean isLoaded() {
		// Every child is cast to IndexNode, and an empty group counts as loaded.
		for (final Object child : indexGroup.getChildren()) {
			if (((IndexNode) child).isLoading()) {
				return false;
			}
		}
		return true;
	}

	public void clear() {
		indexGroup.clear();
	}

	public boolean isTimeseries() {
		return isTimeSeries();
	}

	@Override
	public boolean isUnavailable() {
		return isError();
	}

	/**
	 * The index nodes listed under the collection.
	 */
	public java.util.List getIndexes() {
		return indexGroup.getChildren();
	}

	/**
	 * The index node of the given name, or null.
	 */
	public IndexNode findIndex(String indexName) {
		for (final Object child : indexGroup.getChildren()) {
			// Names are compared exactly; if names repeat, the first match is returned.
			if (((IndexNode) child).getName().equals(indexName)) {
				return (IndexNode) child;
			}
		}
		return null;
	}

	public boolean containsIndex(String indexName) {
		return findIndex(indexName) != null;
	}

	public void removeIndexNode(IndexNode index) {
		indexGroup.removeChild(index);
	}

	/**
	 * Flips the hidden flag the index node shows, after the index was hidden or unhidden.
	 */
	public void toggleHidden(IndexNode index) {
		// The flag lives in the shared item data, so IndexNode.isHidden sees the change. A second
		// call restores it.
		index.getItem().hidden = !index.getItem().hidden;
	}

	/**
	 * Indexes can be managed on collections, not on system collections.
	 */
	public boolean supportsIndexes() {
		return !isSystemNode();
	}

	/**
	 * Whether the collection holds the files or chunks of a GridFS bucket ("fs.files", "fs.chunks").
	 */
	public boolean isGridFsCollection() {
		return app.utils.connman.Connection3.stripGridfsSuffix(getName()) != null;
	}

	/**
	 * The GridFS bucket the collection belongs to ("fs" for "fs.files"), or the collection name when
	 * it is no bucket collection.
	 */
	public String getBucketName() {
		final String bucket = app.utils.connman.Connection3.stripGridfsSuffix(getName());
		return bucket == null ? getName() : bucket;
	}

	/**
	 * A validator can be set on a collection; system collections and time series collections take
	 * none.
	 */
	public boolean supportsValidator() {
		return !isSystemNode() && !isTimeSeries();
	}
}
