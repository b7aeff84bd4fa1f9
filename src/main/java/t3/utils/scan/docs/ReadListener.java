package t3.utils.scan.docs;

/**
 * Called from the reader's background thread, once at the end of each run.
 */
public interface ReadListener {
	/**
	 * Called when reading has completed normally.
	 */
	void onSuccess();

	/**
	 * Called when the background thread is interrupted.
	 */
	void onInterrupted();

	/**
	 * Called when an error occurs while retrieving results.
	 */
	void onFailure();
}
