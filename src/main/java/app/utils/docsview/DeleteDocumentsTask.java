/*
 * Deletes every document matching a filter from a named collection, running through the
 * ReadOnlyGuard base class; doExecute fetches the collection through the editor context, calls
 * deleteMany and records the outcome.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import org.bson.Document;

import app.utils.connman.Connection3;

/**
 * Task to delete document(s) which match the specified filter.
 */
class DeleteDocumentsTask extends ReadOnlyGuard {
	final Connection3 connector;
	final String database;
	final String collection;
	final Document filter;
	final MongoDocumentEditor context;

	DeleteDocumentsTask(MongoDocumentEditor ctx3, Connection3 dbServer, String dbName, String collectionName, Document deleteFilter) {
		super(ctx3);
		this.context = ctx3;
		this.connector = dbServer;
		this.database = dbName;
		this.collection = collectionName;
		this.filter = deleteFilter;
	}

	public void doExecute() {
		MongoCollection coll = context.getCollection3(connector, database, collection);
		DeleteResult delResult = coll.deleteMany(filter);
		this.processedCount = delResult.getDeletedCount();
		this.setDeleteResult(delResult);
		// The count and the result are stored before this check, so a caller still sees a zero
		// count when the exception reports that nothing was deleted.
		if (processedCount < 1)
			throw new IllegalStateException("No document deleted");
	}
}
