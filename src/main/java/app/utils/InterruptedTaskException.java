package app.utils;

/**
 * The exception is thrown when an action is canceled by the user
 * */
public class InterruptedTaskException extends Exception{
	public InterruptedTaskException(String message) {
		super(message);
	}
	/**
	 * Used when no more specific reason is given.
	 */
	public InterruptedTaskException() {
		super("Action is canceled by user");
	}
}
