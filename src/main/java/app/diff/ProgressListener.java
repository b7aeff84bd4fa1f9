package app.diff;

import app.compare.SyncStatus;

/**
 * Receives the progress of a comparison run. The calls come from the comparing thread.
 */
public interface ProgressListener {

	/** The run has started. */
	void onStart();

	/** completed of estimatedTotal steps of the current phase are done. */
	void onProgress(long completed, long estimatedTotal);

	/** The run has ended; cancelled tells whether it was stopped before the end. */
	void onResult(SyncStatus status, boolean cancelled);

	/** What the run is doing now. */
	void onMessage(String message);

	/** The numbers of source and target documents the filters select. */
	void onTotals(long sourceQtty, long targetQtty);
}
