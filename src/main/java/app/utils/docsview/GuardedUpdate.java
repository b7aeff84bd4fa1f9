package app.utils.docsview;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;

/**
 * Runs an update unless the view is read-only. A limit or offset restricts the update to that
 * range of the documents matching the query, in natural order.
 */
class GuardedUpdate extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final int limit;
	final int offset;
	final boolean multi;
	final Document q;
	final Document u;
	final boolean upsert;

	GuardedUpdate(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName, int limit,
			int offset, boolean multi, Document q, Document u, boolean upsert) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.limit = limit;
		this.offset = offset;
		this.multi = multi;
		this.q = q;
		this.u = u;
		this.upsert = upsert;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		Document filter = q;
		// A range is applied by first reading the ids of the documents in it.
		if (limit > 0 || offset > 0) {
			// Only _id is read. For example, offset 10 and limit 5 select matches 11 to 15, and
			// the update then targets those five ids.
			FindIterable found = collection.find(q).projection(new Document("_id", 1)).skip(offset);
			if (limit > 0) {
				found = found.limit(limit);
			}
			List ids = new ArrayList();
			for (Object document : found) {
				ids.add(((Document) document).get("_id"));
			}
			// An empty range gives an empty $in list, which matches no document.
			filter = new Document("_id", new Document("$in", ids));
		}
		// multi still decides whether one or all of the selected ids are updated.
		UpdateResult result = editor.updateDocument(collection, multi, upsert, filter, u);
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
