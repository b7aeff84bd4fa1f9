/*
 * Pairs a Runnable with the Future that LatestTaskRunner completes, fails or cancels for it.
 */
package t3.utils.ops;

import java.util.concurrent.CompletableFuture;

class PendingTask {
	public final Runnable action;
	public final CompletableFuture result = new CompletableFuture();

	PendingTask(Runnable action) {
		this.action = action;
	}
}
