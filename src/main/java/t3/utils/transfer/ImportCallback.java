package t3.utils.transfer;

/**
 * A callback used to receive progress feedback, success or failure
 */
public interface ImportCallback {
	/**
	 * Called when the transfer has terminated successfully.
	 * @param stats
	 */
	void onComplete(TransferStats stats);

	/**
	 * Called when the transfer has terminated due to cancellation or interruption
	 * @param result - containing statistics about the transfer process before its termination
	 */
	void onCancel(TransferStats result);

	/**
	 * Reports an error message; by default it is wrapped in an exception and passed to onException.
	 */
	default void onErrorMessage(TransferStats stats,String message) {
		// The wrapping exception carries only the message text and no cause. Implementations that
		// override only onException still receive these errors. Those that override onErrorMessage
		// must report the error themselves, because onException is then not called for it.
		onException(stats,new Exception(message));
	}
	
	/**
	 * Called when the transfer has failed to reach its completion, either before any document
	 * was transferred, during the transfer, or while releasing the source and the target.
	 * @param throwable
	 */
	void onException(TransferStats stats, Throwable throwable);

	/**
	 * Called at certain points in the transfer to indicate some info about the current progress.
	 * @param msg
	 */
	default void onMessage(String msg) {};

	/**
	 * Called to indicate some info about the current progress.
	 * @param total
	 * @param processed
	 */
	default void onProgress(long processed, long total) {};


	/**
	 * A default NO-OP callback that can be used when no callback has been set by the user
	 */
	public static final ImportCallback NO_OP = new NoOpCallback();
}
