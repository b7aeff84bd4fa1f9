/*
 * Renames a view by dropping it, then running a create command built from the view's own
 * definition with the new name.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.DatabaseNode;

class CreateViewTask extends AbstractDbTask {
	final Connection3 connection;
	final DatabaseNode database;
	final ViewNode view;
	final String newName;
	
	CreateViewTask(Connection3 connection, DatabaseNode database, ViewNode view, String newName) {
		this.connection = connection;
		this.database = database;
		this.view = view;
		this.newName = newName;
	}

	@Override
	public void doExecute() {
		// drop the existing view
		MongoDatabase mongoDatabase = connection.getDatabase2(database.getName());
		MongoCollection<Document> oldView = mongoDatabase.getCollection(view.getName());
		// The drop comes first, so the old name is already gone when the create command runs.
		oldView.drop();

		// recreate the view under the new name
		Document create = view.getView().toDocument();
		// put replaces the value under the "create" key in the definition document, so the rebuilt
		// view gets newName and keeps the rest of its definition.
		create.put("create", newName);

		Document result = mongoDatabase.runCommand(create);
		// A flagged reply is thrown as IllegalStateException with the reply as its JSON message.
		if(AppController.isFailedResult(result))
			throw new IllegalStateException(result.toJson());
	}
}
