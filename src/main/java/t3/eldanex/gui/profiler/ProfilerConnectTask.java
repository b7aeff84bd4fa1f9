package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;

import app.utils.connman.Connection4;
import t3.utils.connman.server.ServerAddress2;

/**
 * Background part of QueryProfilerConnector.connect: opens the primary server, then the other
 * replica set members, and completes the future with the outcome (never exceptionally).
 */
class ProfilerConnectTask implements Runnable {

	final QueryProfilerConnector connector;
	final ServerAddress2 primary;
	final Connection4 sessionToken;
	final CompletableFuture<LoadResult> future;

	ProfilerConnectTask(QueryProfilerConnector connector, ServerAddress2 primary, Connection4 sessionToken,
			CompletableFuture<LoadResult> future) {
		this.connector = connector;
		this.primary = primary;
		this.sessionToken = sessionToken;
		this.future = future;
	}

	@Override
	public void run() {
		ConnectionResult primaryResult = connector.openConnection(primary, sessionToken);
		// When the primary fails, the other members are never contacted and the result holds only
		// the error.
		if (primaryResult.hasError()) {
			future.complete(new LoadResult(primaryResult.getError()));
			return;
		}

		// The members are checked with the same session token, and their result travels with the
		// primary connection.
		ProfilingResult members = connector.validateConnection(sessionToken, primaryResult.getConnection());
		future.complete(new LoadResult(primaryResult.getConnection(), members));
	}
}
