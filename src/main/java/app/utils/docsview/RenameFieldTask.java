package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.uuid.BsonUtils;

/**
 * Renames a key of an object inside an array, which $rename cannot address: the parent object is
 * read, rebuilt with the new key in the old key's place and written back with $set.
 */
class RenameFieldTask extends ReadOnlyGuard {
	final Document q;
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Object id;
	final List parentPath;
	final String newName;
	final String oldKey;
	final String oldPath;
	final String newPath;

	RenameFieldTask(MongoDocumentEditor editor, Document q, Connection3 connection, String dbName, String collName,
			Object id, List parentPath, String newName, String oldKey, String oldPath, String newPath) {
		super(editor);
		this.q = q;
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.id = id;
		this.parentPath = parentPath;
		this.newName = newName;
		this.oldKey = oldKey;
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	@Override
	public void doExecute() {
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		Document document = (Document) collection.find(q).first();
		if (document == null) {
			throw new IllegalStateException("Document with _id " + id + " not found");
		}
		// The parent path must end at an object, e.g. segments "items" and "2" for items.2; an
		// array or a missing value fails here.
		Object parent = BsonUtils.getPath(document, parentPath);
		if (!(parent instanceof Document)) {
			throw new IllegalStateException("Could not find the object holding '" + oldPath + "'");
		}
		Document renamed = new Document();
		// Document keeps its insertion order, so the renamed key stays in the old key's position.
		for (Map.Entry<String, Object> entry : ((Document) parent).entrySet()) {
			// When oldKey is absent the object is rebuilt unchanged. When newName is already
			// another key, the value put last wins and the key keeps its first position.
			renamed.put(entry.getKey().equals(oldKey) ? newName : entry.getKey(), entry.getValue());
		}
		// The whole object at the parent path is replaced by the rebuilt copy.
		Document u = new Document("$set", new Document(String.join(".", parentPath), renamed));
		UpdateResult result = editor.updateDocument(collection, false, false, q, u);
		// The count is not checked here; an unchanged object gives 0.
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
