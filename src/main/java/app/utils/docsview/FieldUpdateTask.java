package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;

import app.capture.ActionType;
import app.capture.CaptureRequest;
import app.capture.CaptureRequestBuilder;
import app.capture.CaptureResult;
import app.capture.DataCapture;
import app.capture.UpdateType;
import app.utils.connman.Connection3;

/**
 * Sets a field value in one or many documents. When the parent of the field has to become an
 * object first, that $set is sent to the edited document before the value update. The update is
 * recorded in the collection history when capture is on.
 */
class FieldUpdateTask extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Document setType;
	final Document idQuery;
	final Optional flags;
	final Document filter;
	final Document update;
	final boolean multi;

	FieldUpdateTask(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName,
			Document setType, Document idQuery, Optional flags, Document filter, Document update, boolean multi) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.setType = setType;
		this.idQuery = idQuery;
		this.flags = flags;
		this.filter = filter;
		this.update = update;
		this.multi = multi;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		// setType is optional. It goes to idQuery rather than filter, so even with multi only the
		// edited document's parent is converted first.
		if (setType != null) {
			editor.updateDocument(collection, false, false, idQuery, setType);
		}
		CaptureRequest dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.FieldUpdate)
				.withReadOnly(editor.readOnlyCheck.isReadOnly())
				.withQuery(filter).withUpdate(update)
				.withMulti(multi).withUpsert(false).withPipeline(false)
				.build();
		// join waits for the capture step to finish, so the history entry is prepared before the
		// update is sent.
		Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, flags).join();
		UpdateResult result = editor.updateDocument(collection, multi, false, filter, update);
		// The capture is reported only when a capture result is present, together with the result
		// of the update.
		captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		// This counts modified documents, not matched ones; setting a value it already has gives
		// 0.
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
