/*
 * Renames a collection within its database on the server, then renames its entry in the local
 * collection store under the same database name.
 */
package eldanex.mongodb.app;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.RenameCollectionOptions;

import org.bson.Document;

import app.db.sqlite.DatabaseNameBuilder;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;

class RenameCollectionTask extends AbstractDbTask {
	final AppController owner;
	final Connection3 connection;
	final DatabaseNode database;
	final CollectionNode3 collection;
	final String newName;
	
	RenameCollectionTask(AppController owner, Connection3 connection, DatabaseNode database, CollectionNode3 collection, String newName) {
		this.owner = owner;
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		this.newName = newName;
	}

	@Override
	public void doExecute() {
		MongoDatabase mongoDatabase = connection.getDatabase2(database.getName());
		
		// rename in mongodb
		MongoCollection<Document> dbCollection = mongoDatabase.getCollection(collection.getName());
		// dropTarget(false) makes the server refuse the rename when newName already exists instead
		// of replacing that collection. Doing this first means a refused rename leaves the store
		// untouched.
		dbCollection.renameCollection(new MongoNamespace(database.getName(), newName), new RenameCollectionOptions().dropTarget(false));

		try {
			// rename in the collection store
			DatabaseNameBuilder dbNameBuilder = new DatabaseNameBuilder(collection.getConnection(), mongoDatabase.getName());
			new CollectionStore(dbNameBuilder).renameCollection(collection.getName(), newName);
		} catch(StoreException e) {
			// A store failure here comes after the server rename succeeded, so the server keeps
			// the new name while the store keeps the old one.
			throw new RuntimeException(e);
		}
	}
}
