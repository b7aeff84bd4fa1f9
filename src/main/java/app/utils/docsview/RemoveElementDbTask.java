package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.ObjectId;

import app.capture.ActionType;
import app.capture.CaptureFlags;
import app.capture.CaptureRequest;
import app.capture.CaptureRequestBuilder;
import app.capture.CaptureResult;
import app.capture.DataCapture;
import app.capture.IndexedValue;
import app.capture.UpdateType;
import app.utils.connman.Connection3;
import app.utils.document.ArrayField;
import t3.utils.uuid.BsonUtils;

/**
 * Removes the element at an index from an array. MongoDB has no operator for that, so the element
 * is first set to a unique marker value and the marker is then pulled out of the array.
 */
class RemoveElementDbTask extends ReadOnlyGuard {
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Object docId;
	final List segments;
	final String index;
	final ArrayField array;
	final CaptureFlags flags;

	RemoveElementDbTask(MongoDocumentEditor editor, Connection3 connection, String dbName, String collName,
			Object docId, List segments, String index, ArrayField array, CaptureFlags flags) {
		super(editor);
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.docId = docId;
		this.segments = segments;
		this.index = index;
		this.array = array;
		this.flags = flags;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		Document q = new Document("_id", docId);
		String arrayPath = String.join(".", segments);
		// The index arrives as text; a non-numeric value throws NumberFormatException before
		// anything is written.
		int position = Integer.parseInt(index);

		Object removed = null;
		// The old value is read only for the capture record; it stays null when the path is not a
		// list or the position is past its end.
		Document current = (Document) collection.find(q).first();
		Object values = BsonUtils.getPath(current, segments);
		if (values instanceof List && position < ((List) values).size()) {
			removed = ((List) values).get(position);
		}

		// This $unset is only recorded in the capture request; the database receives the mark and
		// pull updates below.
		Document unset = new Document("$unset", new Document(arrayPath + "." + position, 1));
		// A fresh ObjectId cannot equal any stored value, so the pull removes only the marked
		// element and leaves equal values elsewhere in the array.
		ObjectId marker = new ObjectId();
		// The $exists guard makes the mark match nothing for an index past the end, instead of
		// $set padding the array with nulls up to that index.
		Document markQuery = new Document("_id", docId).append(arrayPath + "." + position, new Document("$exists", true));
		Document mark = new Document("$set", new Document(arrayPath + "." + position, marker));
		Document pull = new Document("$pull", new Document(arrayPath, marker));
		CaptureRequest dcRequest = new CaptureRequestBuilder()
				.withConnection(connection).withCollectionName(collName).withDatabaseName(dbName)
				.withEventType(ActionType.Update).withUpdateType(UpdateType.ArrayFieldRemove)
				.withReadOnly(editor.readOnlyCheck.isReadOnly())
				.withQuery(q).withIndexRef(new IndexedValue(removed, position)).withUpdate(unset)
				.withMulti(false).withUpsert(false).withPipeline(false)
				.build();
		// The capture is prepared and awaited before the database changes.
		Optional captureRequest = (Optional) DataCapture.captureIfEnabled(dcRequest, Optional.ofNullable(flags)).join();
		UpdateResult result = editor.updateDocument(collection, false, false, markQuery, mark);
		// Nothing was marked, so the pull is skipped and nothing is reported to capture.
		if (result.getModifiedCount() < 1) {
			throw new IllegalStateException("Could not remove element " + index + " of '" + arrayPath + "'");
		}
		// The pull result is not checked; the counts and the reported result come from the mark
		// step.
		editor.updateDocument(collection, false, false, q, pull);
		captureRequest.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(dcRequest, y, result));
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
