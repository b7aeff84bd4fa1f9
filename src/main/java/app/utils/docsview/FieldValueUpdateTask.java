package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import t3.utils.uuid.BsonUtils;

/**
 * Copies the value of one field from the source document to the same path of the target document;
 * a field the source lacks is removed from the target.
 */
class FieldValueUpdateTask extends ReadOnlyGuard {
	final Connection3 sourceConn;
	final String sourceDb;
	final String sourceColl;
	final String idField;
	final Object idValue;
	final DocumentField targetField;
	final Connection3 targetConn;
	final String targetDb;
	final String targetColl;
	final Object targetDoc;

	FieldValueUpdateTask(MongoDocumentEditor editor, Connection3 sourceConn, String sourceDb, String sourceColl,
			String idField, Object idValue, DocumentField targetField, Connection3 targetConn, String targetDb,
			String targetColl, Object targetDoc) {
		super(editor);
		this.sourceConn = sourceConn;
		this.sourceDb = sourceDb;
		this.sourceColl = sourceColl;
		this.idField = idField;
		this.idValue = idValue;
		this.targetField = targetField;
		this.targetConn = targetConn;
		this.targetDb = targetDb;
		this.targetColl = targetColl;
		this.targetDoc = targetDoc;
	}

	@Override
	public void doExecute() {
		// The source is matched by idField and idValue, and only the first match is used.
		Document source = (Document) editor.getCollection3(sourceConn, sourceDb, sourceColl)
				.find(new Document(idField, idValue)).first();
		if (source == null) {
			throw new IllegalStateException("Source document " + idValue + " not found");
		}
		String path = targetField.getPath();
		Document u;
		// The target mirrors the source at this path: a value present in the source is set, an
		// absent one is unset.
		if (BsonUtils.hasField(source, path)) {
			u = new Document("$set", new Document(path, BsonUtils.getPath(source, targetField.getPathSegments())));
		} else {
			// The server ignores the value given to $unset.
			u = new Document("$unset", new Document(path, ""));
		}
		MongoCollection target = editor.getCollection3(targetConn, targetDb, targetColl);
		// Without a separate target id, the target is matched by the source id value under the
		// same idField.
		Object targetId = targetDoc != null ? targetDoc : idValue;
		UpdateResult result = editor.updateDocument(target, false, false, new Document(idField, targetId), u);
		// A target that does not match gives a count of 0, not an error.
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
