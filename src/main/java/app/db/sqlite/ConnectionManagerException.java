/*
 * Unchecked exception that keeps the original failure as its cause.
 */
package app.db.sqlite;

public class ConnectionManagerException extends RuntimeException {
	public ConnectionManagerException(Exception e) {
		super(e);
	}
}
