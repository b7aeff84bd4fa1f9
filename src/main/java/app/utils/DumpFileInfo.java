/*
 * Combines JDK futures into one ListenableFuture that completes with null once every input has
 * finished, whether that input succeeded, failed or was cancelled. Each input is adapted with
 * JdkFutureAdapters.listenInPoolThread. A listener on a single-thread executor decrements a shared
 * counter, and the listener that reaches zero sets the result and shuts the executor down.
 */
package app.utils;

import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class DumpFileInfo {

	public static ListenableFuture combineFutures(Collection futures) {
		List futures2 = (List) ((Collection<java.util.concurrent.Future<?>>) futures).stream().map(f -> JdkFutureAdapters.listenInPoolThread(f)).collect(Collectors.toList());
		SettableFuture resultFuture = SettableFuture.create();
		AtomicInteger remaining = new AtomicInteger(futures2.size());
		ExecutorService es = Executors.newSingleThreadExecutor();
		// With no inputs, no listener would ever fire, so the result is set at once and the
		// executor is stopped.
		if (futures2.isEmpty()) {
			// nothing to wait for
			resultFuture.set(null);
			es.shutdown();
		}
		for (ListenableFuture future : (List<ListenableFuture>) futures2) {
			future.addListener(() -> {
				int newRemaining = remaining.decrementAndGet();
				if (newRemaining == 0) {
					resultFuture.set(null);
					es.shutdown();
				}
			}, es);
		}
		return resultFuture;
    }

}
