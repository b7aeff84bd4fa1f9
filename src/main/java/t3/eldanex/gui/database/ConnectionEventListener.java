/*
 * Callbacks for connection events; every method has an empty default, so implementers override
 * only what they need.
 */
package t3.eldanex.gui.database;

import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;

public interface ConnectionEventListener {
	default void onOpenConnectionsChanged(final List<Connection3> ownersList) {
	}

	/**
	 * Returning 0 matches the "no action required" code of DatabaseInfoPanel.checkDatabaseRemoved,
	 * where -1 means removed and 1 means updated.
	 */
	default int onDatabaseRemoved(Connection3 c, String db) {
		return 0;
	}

	default void onIndexCreated(final Connection3 conn,
			final DatabaseNode database, final DatabaseObjectNode options,
			final String collection) {
	}


	default void onCollectionChanged(final Connection3 conn,
			final String oldCollection, final String newCollection) {
	}

}
