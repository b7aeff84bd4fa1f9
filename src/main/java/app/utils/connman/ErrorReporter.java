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
	/**
	 * Whether messages are to be kept from the user.
	 */
	default boolean isSilent() {
		// Callers that check this still get every message unless an implementation says otherwise.
		return false;
	}

	/**
	 * Shows a message that starts a step.
	 */
	default void reportAndShow(String message) {
		showMessage(message);
	}

	/**
	 * Updates the state of the given message: finished (or failed when not), or cancelled.
	 */
	default void updateMessage(String message, boolean finished, boolean cancelled) {
		// Never passes an error; use logError or logWithSource for that.
		log(message, finished, null, cancelled);
	}

	/**
	 * Marks the current step as done.
	 */
	default void completeStep() {
		// Refers to the latest shown message, or null when none was shown.
		log(getSource(), true, null, false);
	}

	/**
	 * Marks the current step as skipped: it ended without a result.
	 */
	default void logQuietly() {
		// Reported as finished and cancelled at once.
		log(getSource(), true, null, true);
	}

	/**
	 * Records an error of the current step; finished tells whether the step is over.
	 */
	default void logWithSource(boolean finished, Throwable error) {
		log(getSource(), finished, error, false);
	}

	/**
	 * Ends the current step with an error.
	 */
	default void logError(Throwable error) {
		// finished is false: the step failed rather than completed.
		log(getSource(), false, error, false);
	}

	/**
	 * Shows a last message, marks it done and finishes.
	 */
	default void showAndFinish(String message) {
		// The message is shown before it is marked done, and finish comes last.
		showMessage(message);
		log(message, true, null, false);
		finish();
	}
}
