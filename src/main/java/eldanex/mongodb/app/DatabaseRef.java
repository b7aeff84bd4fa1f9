/*
 * Immutable pair of a connection and a database name; the no-argument constructor gives an empty
 * reference that isComplete reports as incomplete.
 */
package eldanex.mongodb.app;

import app.utils.connman.Connection3;

class DatabaseRef {
	private final Connection3 connection;
	private final String databaseName;
	
	public DatabaseRef(Connection3 connection, String databaseName) {
		this.connection = connection;
		this.databaseName = databaseName;
	}
	
	public DatabaseRef() {
		this.connection = null;
		this.databaseName = null;
	}
	
	public Connection3 getConnection() {
		return connection;
	}
	
	public String getDatabaseName() {
		return databaseName;
	}
	
	/**
	 * True only when both parts are set; for example, a connection with a null name gives false.
	 */
	public boolean isComplete() {
		return connection != null && databaseName != null;
	}
}
