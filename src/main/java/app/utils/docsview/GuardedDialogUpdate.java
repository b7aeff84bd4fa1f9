package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;

/**
 * Runs the update of the update dialog unless the view is read-only. With aggregate set the update
 * is read as a pipeline from the "updatePipe" array of u.
 */
class GuardedDialogUpdate extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final boolean aggregate;
	final boolean multi;
	final boolean upsert;
	final Document q;
	final Document u;

	GuardedDialogUpdate(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName,
			boolean aggregate, boolean multi, boolean upsert, Document q, Document u) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.aggregate = aggregate;
		this.multi = multi;
		this.upsert = upsert;
		this.q = q;
		this.u = u;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		UpdateResult result;
		if (aggregate) {
			List pipeline;
			try {
				// Any exception from reading updatePipe, for example entries that are not
				// documents, is replaced by this message without its cause.
				pipeline = u.getList("updatePipe", Document.class);
			} catch (Exception ex) {
				throw new IllegalStateException("Need an array with valid aggregation stages.");
			}
			// q, multi and upsert apply to both the pipeline and the plain form of the update.
			result = editor.updateWithPipeline(collection, multi, upsert, q, pipeline);
		} else {
			result = editor.updateDocument(collection, multi, upsert, q, u);
		}
		// This counts modified documents only, so documents that matched but were left unchanged
		// are not included.
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
