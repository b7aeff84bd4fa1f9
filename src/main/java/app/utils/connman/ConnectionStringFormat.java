package app.utils.connman;

/**
 * Format of a MongoDB connection string: "mongodb://" with a host list, or "mongodb+srv://" with a
 * DNS seedlist name.
 */
public enum ConnectionStringFormat {
	STANDARD,
	SRV;

	/**
	 * The host-list form, not the DNS seedlist one, is the default.
	 */
	public static final ConnectionStringFormat DEFAULT = STANDARD;

	public boolean isSRV() {
		return this == SRV;
	}
}
