/*
 * Checked exception for storage failures, built from a cause or message.
 */
package t3.store.client;

public class StoreException extends Exception {
	public StoreException(Throwable cause) {
		super(cause);
	}
	
	public StoreException(String msg) {
		super(msg);
	}
}
