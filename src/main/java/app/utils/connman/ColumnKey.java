package app.utils.connman;

/**
 * The columns of the connection tree that it can be sorted by.
 */
public enum ColumnKey {
	/**
	 * Adding or reordering constants changes the order given by values() and ordinal().
	 */
	NAME,
	SERVER,
	SECURITY,
	LAST_ACCESSED,
	QUICK_CONNECT_SHORTCUT
}
