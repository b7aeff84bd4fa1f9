/*
 * Checked exception that callers can build only from a message, since the cause-wrapping
 * constructor is private.
 */
package t3.utils.datefilter;

public final class JsonDialogException extends Exception {

	private JsonDialogException (final Throwable ex) {
		super (ex);
	}
	
	public JsonDialogException (final String msg) { 
		super (msg);
	}
}
