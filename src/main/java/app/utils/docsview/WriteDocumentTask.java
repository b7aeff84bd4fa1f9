package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection3;

/**
 * Saves a document by its _id: an existing document is replaced, a new one is inserted.
 */
class WriteDocumentTask extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Document document;

	WriteDocumentTask(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName,
			Document document) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.document = document;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		// The filter holds only _id and upsert(true) inserts on a miss, so one call covers both
		// replacing and inserting.
		UpdateResult result = collection.replaceOne(new Document("_id", document.get("_id")), document,
				new ReplaceOptions().upsert(true));
		// One document is written per task, so the count is 1 whatever the result holds.
		processedCount = 1;
		setUpdateResult(result);
	}
}
