/*
 * Runs after a collection rename: on success it renames the node and updates its tree entry and
 * item; on failure it reports the error.
 */
package eldanex.mongodb.app;

import t3.utils.task.BaseTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;

class RenameCollectionCallback extends BaseTask {
	final AppController owner;
	final CollectionNode3 collection;
	final String name;
	/**
	 * Used for the tree entry update and the database refresh in run.
	 */
	final Connection3 connection;
	final DatabaseNode database;
	
	RenameCollectionCallback(AppController owner, CollectionNode3 collection, String name, Connection3 connection, DatabaseNode database) {
		this.owner = owner;
		this.collection = collection;
		this.name = name;
		this.connection = connection;
		this.database = database;
	}

	@Override
	public void run() {
		if(!hasError()) {
			// The node is renamed before the tree calls, so those calls already see the new name.
			collection.renameTo(name);
			owner.appWindow.refreshTreeEntry(connection, database, collection, name);
			owner.appWindow.renameItem(collection, name);
		}
		else
			owner.appWindow.onCollectionError(getError());

		// Runs in both cases, so the database's tree entry is refreshed after a failure too.
		owner.appWindow.refreshDatabase(connection, database.getName());
	}
}
