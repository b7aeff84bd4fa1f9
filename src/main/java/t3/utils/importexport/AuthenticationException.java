/*
 * Unchecked exception that carries only a message; Dialogs.logFailure wraps failure text in it.
 */
package t3.utils.importexport;

public class AuthenticationException extends RuntimeException {

	public AuthenticationException(String message) {
		super(message);
	}
}
