/*
 * Describes what a privilege applies to, in one of three modes: the cluster, any resource, or a
 * database and collection pair. The setters keep the modes apart: turning a flag on clears the
 * other flag and empties both names, and setting a non-empty name clears both flags. Instances
 * come only from the static factories, because the constructor is private.
 */
package t3.utils.role;

public class ResourceTarget implements Cloneable {
	
	public static ResourceTarget newCluster() {
		ResourceTarget target = new ResourceTarget();
		target.setCluster(true);
		return target;
	}
	
	public static ResourceTarget newAnyResource() {
		ResourceTarget target = new ResourceTarget();
		target.setAnyResource(true);
		return target;
	}

	public static ResourceTarget of(String database, String collection) {
		ResourceTarget target = new ResourceTarget();
		target.setDatabase(database);
		target.setCollection(collection);
		return target;
	}

	private ResourceTarget() {
		;
	}


	protected boolean cluster = false;
	protected boolean anyResource = false;
	protected String database = "";
	protected String collection = "";

	/**
	 * @return the cluster
	 */
	public boolean isCluster() {
		return cluster;
	}
	/**
	 * @param cluster the cluster to set
	 */
	public void setCluster(boolean cluster) {
		this.cluster = cluster;
		// Setting the flag to false changes only this flag, so a target can end up with no flag
		// set and both names empty.
		if (this.cluster) {
			// Ensure these are enforced
			this.anyResource = false;
			this.database = "";
			this.collection = "";
		}
	}
	/**
	 * @return the anyResource
	 */
	public boolean isAnyResource() {
		return anyResource;
	}
	/**
	 * @param anyResource the anyResource to set
	 */
	public void setAnyResource(boolean anyResource) {
		this.anyResource = anyResource;
		if (this.anyResource) {
			// Ensure these are enforced
			this.cluster = false;
			this.database = "";
			this.collection = "";
		}
	}
	/**
	 * @return the database
	 */
	public String getDatabase() {
		return database;
	}
	/**
	 * @param database the database to set
	 */
	public void setDatabase(String database) {
		// Null becomes "", so getDatabase() and toShortString() never see null; setting an empty
		// name leaves the flags as they were.
		this.database = database != null ? database : "";
		
		if (this.database.length() > 0) {
			this.cluster = false;
			this.anyResource = false;
		}
	}
	/**
	 * @return the collection
	 */
	public String getCollection() {
		return collection;
	}
	/**
	 * @param collection the collection to set
	 */
	public void setCollection(String collection) {
		this.collection = collection != null ? collection : "";
		
		if (this.collection.length() > 0) {
			this.cluster = false;
			this.anyResource = false;
		}
	}

	public String toShortString() {
		if (isCluster()) {
			return "Cluster";
		}
		if (isAnyResource()) {
			return "anyResource";
		}
		// For example, of("test", "users") gives DB: "test" Coll: "users".
		return String.format("DB: \"%s\" Coll: \"%s\"", database, collection);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A field-by-field copy is enough here, since every field is a boolean or an immutable
		// String.
		return super.clone();
	}

}
