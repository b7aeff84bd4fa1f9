package app.diff;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.compare.SyncStatus;

/**
 * Holds the listeners and the progress of a comparison run, and passes events on to every
 * listener. The progress counters are read by a {@link ListenerPoller}.
 */
class ProgressNotifier {

	/**
	 * CopyOnWriteArrayList lets a listener be added while an event loop runs; each loop keeps the
	 * list as it was when the loop began.
	 */
	final List listeners = new CopyOnWriteArrayList<ProgressListener>();
	/**
	 * Volatile, so the polling thread sees values written on another thread without extra locking.
	 */
	volatile long progressCurrent = 0;
	/** -1 while the total of the current phase is unknown. */
	volatile long progressTotal = -1;

	void addListener(ProgressListener listener) {
		listeners.add(listener);
	}

	/**
	 * The two fields are written one after the other, so a reader can briefly see the new current
	 * with the old total.
	 */
	void setProgress(long current, long total) {
		progressCurrent = current;
		progressTotal = total;
	}

	void notifyStart() {
		for (ProgressListener listener : (List<ProgressListener>) listeners) {
			listener.onStart();
		}
	}

	void notifyMessage(String message) {
		for (ProgressListener listener : (List<ProgressListener>) listeners) {
			listener.onMessage(message);
		}
	}

	void notifyTotals(long sourceCount, long targetCount) {
		for (ProgressListener listener : (List<ProgressListener>) listeners) {
			listener.onTotals(sourceCount, targetCount);
		}
	}

	void notifyResult(SyncStatus status, boolean cancelled) {
		for (ProgressListener listener : (List<ProgressListener>) listeners) {
			listener.onResult(status, cancelled);
		}
	}
}
