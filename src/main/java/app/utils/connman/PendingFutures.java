package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The tasks a connection manager has started, so it can tell whether any is still running.
 */
class PendingFutures {
	private final List<Future> futures = new ArrayList<>();

	/**
	 * Finished tasks are dropped whenever a new one is added.
	 */
	synchronized void addFuture(Future future) {
		futures.removeIf(Future::isDone);
		futures.add(future);
	}

	/**
	 * An empty list counts as all done, so a manager that has started no tasks is idle.
	 */
	synchronized boolean allDone() {
		return futures.stream().allMatch(Future::isDone);
	}

	synchronized void clear() {
		futures.clear();
	}
}
