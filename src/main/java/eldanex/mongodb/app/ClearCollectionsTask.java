/*
 * Empties each selected collection by deleting all of its documents, and records each one in the
 * shared clearedCollections list as soon as it is done.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.CollectionNode3;

class ClearCollectionsTask extends AbstractDbTask {
	final AppController owner;
	final List collections;
	final List clearedCollections;
	
	ClearCollectionsTask(AppController owner, List collections, List clearedCollections) {
		this.owner = owner;
		this.collections = collections;
		this.clearedCollections = clearedCollections;
	}
	
	@Override
	public void doExecute() {
		// The first collection that fails stops the loop; the collections before it are already
		// emptied and recorded, and the ones after it are left untouched.
		for(CollectionNode3 collection: (List<CollectionNode3>)collections) {
			// A null or empty database name is rejected before any server call.
			if(Strings.isNullOrEmpty(collection.getDatabaseName()))
				throw new IllegalStateException("Couldn't determine database of collection '" + collection.getName() + "'");

			Connection3 connection = collection.getConnection();
			if(connection == null)
				throw new IllegalStateException("No connection available for collection '" + collection.getName() + "'");

			MongoDatabase database = connection.getDatabase2(collection.getDatabaseName());
			MongoCollection<Document> dbcollection = database.getCollection(collection.getName());

			// An empty filter matches every document, so all documents are removed while the
			// collection itself stays.
			dbcollection.deleteMany(new Document());
			// Added only after deleteMany returns, so the list holds only collections whose delete
			// call completed.
			clearedCollections.add(collection);
		}
	}
}
