package app.utils.connman;

/**
 * Format of a MongoDB connection string: "mongodb://" with a host list, or "mongodb+srv://" with a
 * DNS seedlist name.
 */
public enum ClusterType {
	STANDARD,
	SRV;

	public static final ClusterType DEFAULT = STANDARD;

	public boolean isSRV() {
		return this == SRV;
	}
}
