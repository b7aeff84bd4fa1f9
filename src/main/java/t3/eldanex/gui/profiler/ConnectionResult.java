/*
 * Holds the outcome of one connection attempt, which is either an open connection or the error
 * that stopped it; hasError only checks whether an error is stored.
 */
package t3.eldanex.gui.profiler;

import app.utils.connman.Connection3;

public class ConnectionResult {

	private Connection3 connection;
	private Throwable error;

	public ConnectionResult(Connection3 connection) {
		this.connection = connection;
	}

	public ConnectionResult(Throwable error) {
		this.error = error;
	}
	
	public boolean hasError() {
		return error != null;
	}
	
	public Connection3 getConnection() {
		return connection;
	}
	
	public Throwable getError() {
		return error;
	}
	
	
}
