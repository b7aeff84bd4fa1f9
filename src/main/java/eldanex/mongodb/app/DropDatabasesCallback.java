/*
 * Runs after a database drop: it removes the tree items, reports a failure, and then refreshes
 * each database in the list and calls dropDatabase on its node.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.task.BaseTask;
import t3.utils.treeview.DatabaseNode;

class DropDatabasesCallback extends BaseTask {
	final AppController owner;
	final List items;
	final List databases;
	
	DropDatabasesCallback(AppController owner, List items, List databases) {
		this.owner = owner;
		this.items = items;
		this.databases = databases;
	}
	
	@Override
	public void run() {
		owner.appWindow.removeDatabaseNodes(items);
		// The error is reported, but the loop below still runs for every database afterwards.
		if(hasError())
			owner.appWindow.onDropDatabaseFailed(getError());
		
		databases.forEach(
			o -> {
				// The list is raw; each element must be a DatabaseNode or the cast throws.
				DatabaseNode database = (DatabaseNode)o;
				owner.appWindow.refreshDatabase(database.getConnection(), database.getName());
				database.dropDatabase();
			}
		);
	}
}
