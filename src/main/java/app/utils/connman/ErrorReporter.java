package app.utils.connman;

/**
 * Receives the progress messages and errors of a connect or other long task.
 */
public interface ErrorReporter {

	/**
	 * Shows a progress message.
	 */
	void showMessage(String message);

	/**
	 * Updates the state of a message shown before: finished, failed with error, or cancelled.
	 */
	void log(String message, boolean finished, Throwable error, boolean cancelled);

	/**
	 * The text of the latest message, or null.
	 */
	String getSource();

	/**
	 * Called once when the task is over.
	 */
	void finish();
}
