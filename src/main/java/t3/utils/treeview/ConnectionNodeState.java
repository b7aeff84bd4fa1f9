package t3.utils.treeview;

import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a connection node in the server tree: the connection id, and for a replica set
 * member its parent connection and address.
 */
public class ConnectionNodeState extends AppState {

	public ConnectionNodeState() {
		super();
	}

	public ConnectionNodeState(Map savedState) {
		super(savedState);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "ConnectionNode";
	}

	@Override
	public StatefulObject createAction(KeyValues keyValues) {
		return new ConnectionNode(this, keyValues);
	}

	/**
	 * The open connection with the saved id, or null when it is not open.
	 */
	public Connection3 restoreConnection() {
		final String id = (String) get("connectionId");
		// A missing or empty id means no connection was saved.
		if (id == null || id.isEmpty()) {
			return null;
		}
		// UUID.fromString throws IllegalArgumentException when the saved id is not a valid UUID.
		return AppWindow.getInstance().getConnectionManager().connectById(UUID.fromString(id));
	}
}
