package app.utils.connman.connections;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection list as read from a file: the format version and the entries.
 */
public class ConnectionListData {
	private final int version;
	private final List<Object> connections;

	public ConnectionListData(int version, List<Object> connections) {
		this.version = version;
		// A null list becomes an empty mutable one, so getConnections never returns null.
		this.connections = connections == null ? new ArrayList<>() : connections;
	}

	public int getVersion() {
		return version;
	}

	public List<Object> getConnections() {
		// Returns the held list itself, not a copy.
		return connections;
	}
}
