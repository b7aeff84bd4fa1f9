/*
 * Drops each selected index by name, refreshes the index names of its collection, and records each
 * index in the shared droppedIndexes list once both steps are done.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.IndexNode;

class DropIndexesTask extends AbstractDbTask {
	final AppController owner;
	final List indexes;
	final List droppedIndexes;
	
	DropIndexesTask(AppController owner, List indexes, List droppedIndexes) {
		this.owner = owner;
		this.indexes = indexes;
		this.droppedIndexes = droppedIndexes;
	}

	@Override
	public void doExecute() {
		for(IndexNode index: (List<IndexNode>)indexes) {
			CollectionNode3 collection = index.getCollection();
			// Logged before the checks below, so an index without a collection or connection is
			// still counted.
			TelemetryLogger.INSTANCE.logIndexDrop();

			// A missing collection or connection throws and ends the loop; indexes handled before
			// it stay dropped and recorded.
			if(collection == null)
				throw new IllegalStateException("Couldn't determine collection of this index");

			Connection3 connection = collection.getConnection();
			if(connection == null)
				throw new IllegalStateException("Currently not connected");

			MongoDatabase database = connection.getDatabase2(collection.getDatabaseName());

			MongoCollection<Document> dbCollection = database.getCollection(collection.getName());
			dbCollection.dropIndex(index.getIndexName());

			// The refresh uses the index's own database and collection names, and passes whether
			// that pair is a system collection; its errors go to Logger.error instead of failing
			// the task.
			connection.fetchIndexNames(
				index.getDatabaseName(), 
				index.getCollectionName(), 
				Connection3.isSystemCollection(index.getDatabaseName(), index.getCollectionName()), 
				(Consumer<Throwable>)Logger::error
			);
			// Reached only after the drop call returns.
			droppedIndexes.add(index);
		}
	}
}
