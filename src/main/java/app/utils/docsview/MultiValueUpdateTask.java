package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import t3.utils.uuid.BsonUtils;

/**
 * Copies the values of several fields from the source document to the same paths of the target
 * document in one update; fields the source lacks are removed from the target.
 */
class MultiValueUpdateTask extends ReadOnlyGuard {
	final Connection3 sourceConn;
	final String sourceDb;
	final String sourceColl;
	final String idField;
	final Object idValue;
	final List fields;
	final Connection3 targetConn;
	final String targetDb;
	final String targetColl;
	final Object targetDoc;

	MultiValueUpdateTask(MongoDocumentEditor editor, Connection3 sourceConn, String sourceDb, String sourceColl,
			String idField, Object idValue, List fields, Connection3 targetConn, String targetDb, String targetColl,
			Object targetDoc) {
		super(editor);
		this.sourceConn = sourceConn;
		this.sourceDb = sourceDb;
		this.sourceColl = sourceColl;
		this.idField = idField;
		this.idValue = idValue;
		this.fields = fields;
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
		Document set = new Document();
		Document unset = new Document();
		// Each path goes to exactly one operator. For example, with fields a and b and a source
		// holding only a, the update is {$set: {a: ...}, $unset: {b: ""}}. Paths should not
		// overlap, such as a and a.b, because the server rejects conflicting paths in one update.
		for (DocumentField field : (List<DocumentField>) fields) {
			String path = field.getPath();
			if (BsonUtils.hasField(source, path)) {
				set.put(path, BsonUtils.getPath(source, field.getPathSegments()));
			} else {
				unset.put(path, "");
			}
		}
		Document u = new Document();
		if (!set.isEmpty()) {
			u.put("$set", set);
		}
		if (!unset.isEmpty()) {
			u.put("$unset", unset);
		}
		// An empty field list sends no update, and processedCount and the update result stay
		// unset.
		if (u.isEmpty()) {
			return;
		}
		MongoCollection target = editor.getCollection3(targetConn, targetDb, targetColl);
		// Without a separate target id, the target is matched by the source id value under the
		// same idField.
		Object targetId = targetDoc != null ? targetDoc : idValue;
		UpdateResult result = editor.updateDocument(target, false, false, new Document(idField, targetId), u);
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
