package app.utils.docsview;

/**
 * The database and collection a reference field points to by default.
 */
class RefTargetPair {
	/**
	 * Both names are set at construction and never change.
	 */
	private final String dbName;
	private final String collectionName;

	RefTargetPair(String dbName, String collectionName) {
		this.dbName = dbName;
		this.collectionName = collectionName;
	}

	String getDbName() {
		return dbName;
	}

	String getCollectionName() {
		return collectionName;
	}
}
