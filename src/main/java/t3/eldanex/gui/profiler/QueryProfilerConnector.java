/*
 * Connects to a server in the background for the query profiler and checks whether the non-primary
 * members of a replica set can be reached. connect reads the primary address, then starts a named
 * thread that runs a ProfilerConnectTask given this connector, the session and the future, and
 * returns a CancellableFuture wrapping both. openConnection and validateConnection return failures
 * as result objects instead of throwing them.
 */
package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler.model.ProfilerMessage;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.server.ServerAddress2;

public class QueryProfilerConnector {

	/**
	 * Starts connecting in a background thread.
	 * @param sessionToken
	 * @param holder
	 * @return future completed with the load result
	 */
	public CancellableFuture connect(Connection4 sessionToken, ConnectionHolder holder) {
		CompletableFuture<LoadResult> future = new CompletableFuture<>();
		try {
			// The primary is read before the session check, so if the holder or its connection
			// fails here, the catch below turns that failure into an error result.
			ServerAddress2 primary = holder.getConnection().getPrimaryServer();
			// A null session means the user cancelled. The future is completed with an error at
			// once, no thread is started, and the CancellableFuture is built without one.
			if (null == sessionToken) { // cancellation by user
				future.complete(new LoadResult(new RuntimeException("Cancellation by user")));
				return new CancellableFuture(future);
			}

			ProfilerConnectTask task = new ProfilerConnectTask(this, primary, sessionToken, future);
			NamedThread loadingThread = new NamedThread(task, "QueryProfilerConnector"); //$NON-NLS-1$		
			loadingThread.start();

			return new CancellableFuture(future, loadingThread);
		} catch (Exception e) {
			Logger.error(e);
			future.complete(new LoadResult(e));
			return new CancellableFuture(future);
		}
	}

	/**
	 * Connects to a single server with the session, passing null as the connector's second
	 * argument. A ConnectionException becomes a RuntimeException built from the replica-member
	 * error template, filled with the server and the cause's message. Any other exception is
	 * logged and returned unchanged.
	 */
	final ConnectionResult openConnection(ServerAddress2 server, Connection4 sessionToken) {
		ConnectionManager2 cm = ConnectionManager2.getInstance();
		if (null == sessionToken) { // cancellation by user
			return new ConnectionResult(new RuntimeException("Cancellation by user"));
		}
		try {
			Connection3 connection = cm.getConnector().connect(sessionToken, null, server);
			return new ConnectionResult(connection);
		} catch (ConnectionException ce) {
			return new ConnectionResult(new RuntimeException(String.format(ProfilerMessage.ERROR_CONNECTING_REPLICA_MEMBER.getMessage(), server.toString(), ce.getMessage())));
		} catch (Exception e) {
			Logger.error(e);
			return new ConnectionResult(e);
		}
	}

	/**
	 * Checks whether connection has replica member(s) and checks their connections
	 *
	 * @param sessionToken
	 * @param connection
	 * @return ProfilingResult with replica member connections (if there)
	 */ 
	final ProfilingResult validateConnection(Connection4 sessionToken, Connection3 connection) {
		if (null == connection) {
			return new ProfilingResult("Not valid connection - null");
		}

		try {
			// Members are only checked when the replica set lists more than one server. A
			// standalone server, or a replica set with a single listed server, gets a result built
			// with a null message.
			boolean needReplica = connection.isReplicaSet() && null != connection.getServers() && connection.getServers().size() > 1;
			if (needReplica) {
				return checkReplicaSetMembers(sessionToken, connection);
			} else {
				return new ProfilingResult(null);
			}
		} catch (Exception e) {
			Logger.error(e);
			// Any failure during the check becomes a result that carries only the exception's
			// message.
			return new ProfilingResult(e.getMessage());
		}
	}

	/**
	 * Checks replicaset members connections
	 *
	 * @param sessionToken
	 * @param connection
	 * @return ProfilingResult
	 */
	private ProfilingResult checkReplicaSetMembers(Connection4 sessionToken, Connection3 connection) {
		// Connects to every server except the primary, compared with equals, and keeps going after
		// a failure, so every member gets tried. For example, with three servers and one
		// unreachable secondary, the result holds one connection and one message.
		List<String> errorMessages = new ArrayList<>();
		List<Connection3> connections = new ArrayList<>();
		for (ServerAddress2 address : (List<ServerAddress2>) connection.getServers()) {
			boolean isPrimary = address.equals(connection.getPrimaryServer());
			if (!isPrimary) {
				ConnectionResult connectionResult = openConnection(address, sessionToken);
				if (connectionResult.hasError()) {
					Logger.error(String.format("Query Profiler: Connection to replica set member \"%s\" is failed.", address.toString()), connectionResult.getError()); //$NON-NLS-1$
					errorMessages.add(connectionResult.getError().getMessage());
				} else {
					connections.add(connectionResult.getConnection());
				}
			}
		}
		String errorMessage = null;
		if (CollectionUtils.isNotEmpty(errorMessages)) {
			// The messages are joined with three newlines, which leaves two blank lines between
			// member errors. When nothing failed, the message stays null.
			errorMessage = StringUtils.join(errorMessages, "\n\n\n"); //$NON-NLS-1$
		}
		return new ProfilingResult(connections, errorMessage);
	}

}
