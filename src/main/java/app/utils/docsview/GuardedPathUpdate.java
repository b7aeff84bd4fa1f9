package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection3;

/**
 * Runs an update of one field path of a single document unless the view is read-only; the update
 * fails when no document matched.
 */
class GuardedPathUpdate extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Document q;
	final String path;
	final Document u;
	final boolean upsert;

	GuardedPathUpdate(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName, Document q,
			String path, Document u, boolean upsert) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.q = q;
		this.path = path;
		this.u = u;
		this.upsert = upsert;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		UpdateResult result = editor.updateDocument(collection, false, upsert, q, u);
		// An upsert that inserts matches nothing but returns an id, so it counts as success. A
		// match that changes nothing is also not an error.
		if (result.getMatchedCount() < 1 && result.getUpsertedId() == null) {
			throw new IllegalStateException("No document found to update '" + path + "'");
		}
		// This is 0 when the matched document already held the new value.
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
