package eldanex.gui.recent;

/** The kinds of editor tab that keep their own list of recent files. */
public enum TabKind {
	AGGREGATION("aggregation"),
	INTELLISHELL("intellishell"),
	MAPREDUCE("mapreduce"),
	SQLTAB("sql");

	/**
	 * Stores are looked up by this key, not by the constant name, so renaming a constant keeps its
	 * store.
	 */
	private final String storeKey;

	TabKind(String storeKey) {
		this.storeKey = storeKey;
	}

	/** The profile name of the tab's recent files store. */
	public String getStoreKey() {
		return storeKey;
	}
}
