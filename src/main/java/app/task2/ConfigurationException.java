/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package app.task2;

public class ConfigurationException extends RuntimeException {

	public ConfigurationException(String msg) {
		super(msg);
	}
}
