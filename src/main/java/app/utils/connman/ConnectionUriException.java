package app.utils.connman;

/**
 * A connection string or connection file that cannot be read.
 */
public class ConnectionUriException extends Exception {

	public ConnectionUriException(String message) {
		super(message);
	}

	public ConnectionUriException(Throwable cause) {
		super(cause);
	}

	/**
	 * Cause comes first here, the reverse of Exception's (message, cause) order.
	 */
	public ConnectionUriException(Throwable cause, String message) {
		super(message, cause);
	}
}
