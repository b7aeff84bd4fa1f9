package app.utils.mongoimport;

/**
 * One collection read from a lineage model: the target database and collection, and the mapping
 * of SQL datasets onto its documents.
 */
public class ImportTarget {
	private final String database;
	private final String collection;
	private final NodeTree tree;

	/**
	 * The fields never change, but the tree object is shared with the caller, not copied.
	 */
	public ImportTarget(String database, String collection, NodeTree tree) {
		this.database = database;
		this.collection = collection;
		this.tree = tree;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public NodeTree getTree() {
		return tree;
	}
}
