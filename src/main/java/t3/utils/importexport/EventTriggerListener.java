/*
 * Decorates an import callback so that a list of paused jobs resumes when chosen terminal events
 * arrive: completion, cancellation, or failure (either an error message or an exception). ALL
 * matches every one of these. Messages and progress are only forwarded.
 */
package t3.utils.importexport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.PausableJob;
import t3.utils.transfer.TransferStats;

/** Resumes the given jobs when one of the selected events occurs. */
public class EventTriggerListener implements ImportCallback {
	private final ListenerEvent[] events;
	private final ImportCallback delegate;
	private final List<PausableJob> listeners = new ArrayList<>();

	public EventTriggerListener(ImportCallback delegate, List<PausableJob> unpausedTasks,
			ListenerEvent... listenerEvents) {
		this.delegate = delegate;
		// The jobs are copied into a private list, so later changes to the caller's list do not
		// change which jobs resume.
		this.listeners.addAll(unpausedTasks);
		// A null or empty event list means ALL, so when no events are given, every terminal event
		// resumes the jobs.
		if (listenerEvents == null || listenerEvents.length == 0) {
			events = new ListenerEvent[] { ListenerEvent.ALL };
		} else {
			events = listenerEvents;
		}
	}

	@Override
	public void onComplete(TransferStats result) {
		// On completion the jobs resume before the delegate is told. For cancel and failure, the
		// delegate runs first and the jobs resume after it.
		if (Arrays.stream(events).anyMatch(e -> e == ListenerEvent.ON_COMPLETED || e == ListenerEvent.ALL)) {
			listeners.forEach(item -> item.resume());
		}
		delegate.onComplete(result);
	}

	@Override
	public void onCancel(TransferStats result) {
		delegate.onCancel(result);
		if (Arrays.stream(events).anyMatch(e -> e == ListenerEvent.ON_ABORTED || e == ListenerEvent.ALL)) {
			listeners.forEach(item -> item.resume());
		}
	}

	@Override
	public void onErrorMessage(TransferStats result, String message) {
		delegate.onErrorMessage(result, message);
		if (Arrays.stream(events).anyMatch(e -> e == ListenerEvent.ON_FAILED || e == ListenerEvent.ALL)) {
			listeners.forEach(item -> item.resume());
		}
	}

	@Override
	public void onException(TransferStats result, Throwable exception) {
		delegate.onException(result, exception);
		if (Arrays.stream(events).anyMatch(e -> e == ListenerEvent.ON_FAILED || e == ListenerEvent.ALL)) {
			listeners.forEach(item -> item.resume());
		}
	}

	@Override
	public void onMessage(String message) {
		delegate.onMessage(message);
	}

	@Override
	public void onProgress(long processed, long total) {
		delegate.onProgress(processed, total);
	}
}
