package t3.utils.treeview;

/**
 * One index of a collection, listed under the collection's index group. Creating the node adds it
 * to the group.
 */
public class IndexNode extends DatabaseChildNode {
	private final IndexGroupNode group;
	private final TreeItemData item;
	private boolean error = false;
	private boolean loading = false;

	public IndexNode(TreeItemData item, IndexGroupNode group) {
		this.item = item;
		this.group = group;
		// A new node is listed as soon as it is made; callers must not add it to the group again.
		group.addChild(this);
	}

	@Override
	public TreeNode getParent() {
		return group;
	}

	@Override
	public DatabaseNode getDatabase() {
		return group.getDatabase();
	}

	@Override
	public String getName() {
		return item.getName();
	}

	public TreeItemData getItem() {
		return item;
	}

	public CollectionNode3 getCollection() {
		return group.getCollection();
	}

	public boolean isHidden() {
		// Reads the shared item data that CollectionNode3.toggleHidden flips.
		return item.hidden;
	}

	public boolean isSystem() {
		return item.isSystem();
	}

	/**
	 * Whether the tree shows this index: it is still listed by its group, and a system index only
	 * under a collection that lists system indexes (nodes added by the index manager are not
	 * filtered when they are made).
	 */
	public boolean passesFilter() {
		return group.getChildren().contains(this) && (!isSystem() || group.isShowSystem());
	}

	public boolean isError() {
		return error;
	}

	public IndexNode setError(boolean error) {
		this.error = error;
		return this;
	}

	/**
	 * Whether the node stands for no usable index: the loading placeholder or an index that could
	 * not be read.
	 */
	public boolean isUnavailable() {
		// Either flag is enough. A loading placeholder is unavailable without being an error.
		return error || loading;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		// CollectionNode3.isLoaded answers false while any index child has this set.
		this.loading = loading;
	}

	public String getIndexName() {
		return getName();
	}

	public String getDatabaseName() {
		return getDatabase().getName();
	}

	public String getCollectionName() {
		return getCollection().getName();
	}
}
