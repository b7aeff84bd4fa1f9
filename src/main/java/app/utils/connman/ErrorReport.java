package app.utils.connman;

/**
 * Collects the outcome of a connect that runs without a progress dialog: the last error reported
 * and whether the task came to its end.
 */
public class ErrorReport implements ErrorReporter {

	private String source;
	private Throwable cause;
	private boolean finished;

	@Override
	public void showMessage(String message) {
		// Only the last message is kept.
		source = message;
	}

	@Override
	public void log(String message, boolean finished, Throwable error, boolean cancelled) {
		// A call without error keeps the earlier error; the message and the finished and cancelled
		// flags are not kept.
		if (error != null) {
			cause = error;
		}
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void finish() {
		finished = true;
	}

	/**
	 * Whether the task reached its end (a connect calls finish only once it is connected).
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * The last error reported, or null.
	 */
	public Throwable getCause() {
		return cause;
	}
}
