/*
 * Unchecked export failure. The cause-only constructor reuses the cause's message, and the
 * message-only constructor leaves the cause null.
 */
package t3.utils.importexport;

public class ExportException extends RuntimeException {

	public ExportException(String message) {
		this(message, null);
	}

	public ExportException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
