package t3.utils.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/**
 * Collection statistics are fetched again and again: only the latest request's answer counts, an
 * older one finishing later is told it was superseded, and the latest future carries the answer
 * or the failure.
 */
class RequestTrackerTest {

	@Test
	void onlyTheLatestRequestCounts() throws Exception {
		RequestTracker tracker = new RequestTracker();
		long first = tracker.startRequest();
		long second = tracker.startRequest();

		assertFalse(tracker.complete(first, "old"));
		assertTrue(tracker.complete(second, "new"));
		assertEquals("new", tracker.latestFuture().get());
		assertTrue(tracker.averageLatency() >= 0);
	}

	@Test
	void failureOfTheLatestReachesItsFuture() {
		RequestTracker tracker = new RequestTracker();
		IllegalStateException error = new IllegalStateException("server down");

		assertTrue(tracker.fail(tracker.startRequest(), error));
		ExecutionException thrown = assertThrows(ExecutionException.class, () -> tracker.latestFuture().get());
		assertSame(error, thrown.getCause());
	}
}
