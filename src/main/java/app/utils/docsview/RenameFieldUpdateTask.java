package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;

import app.capture.ActionType;
import app.capture.CaptureFlags;
import app.capture.CaptureRequest;
import app.capture.CaptureRequestBuilder;
import app.capture.CaptureResult;
import app.capture.DataCapture;
import app.capture.UpdateType;
import app.utils.connman.Connection3;

/**
 * Renames a field with $rename in one or many documents and records the change in the collection
 * history when capture is on. A rename in a single document must change it, or the task fails.
 */
class RenameFieldUpdateTask extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Document q;
	final Document u;
	final boolean multi;
	final CaptureFlags flags;
	final boolean singleDocument;

	RenameFieldUpdateTask(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName,
			Document q, Document u, boolean multi, CaptureFlags flags, boolean singleDocument) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.q = q;
		this.u = u;
		this.multi = multi;
		this.flags = flags;
		this.singleDocument = singleDocument;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		CaptureRequest dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldRename)
				.withReadOnly(editor.readOnlyCheck.isReadOnly())
				.withQuery(q).withUpdate(u)
				.withMulti(multi).withUpsert(false).withPipeline(false)
				.build();
		// The capture is prepared and awaited before the update runs.
		Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)).join();
		UpdateResult result = editor.updateDocument(collection, multi, false, q, u);
		// A multi-document rename may match nothing and still succeed; only a single-document
		// rename that changes nothing fails, and then capture is not reported.
		if (singleDocument && result.getModifiedCount() < 1) {
			throw new IllegalStateException("Could not rename field");
		}
		// The capture is reported only after the update has succeeded.
		captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
