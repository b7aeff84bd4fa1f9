package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Binary;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;

/**
 * Reads a file and stores its bytes as the value of a binary field. A file that cannot be read is
 * reported to the error callback and nothing is written.
 */
class LoadBinaryFieldTask extends ReadOnlyGuard {
	final File file;
	final Consumer onError;
	final DocumentField field;
	final String path;
	final Connection3 connection;
	final String dbName;
	final String collName;
	final Document q;

	LoadBinaryFieldTask(MongoDocumentEditor editor, File file, Consumer onError, DocumentField field, String path,
			Connection3 connection, String dbName, String collName, Document q) {
		super(editor);
		this.file = file;
		this.onError = onError;
		this.field = field;
		this.path = path;
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		this.q = q;
	}

	@Override
	public void doExecute() {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// The error goes to the callback instead of being thrown, and the task returns before
			// any database access.
			onError.accept(e);
			return;
		}
		// The subtype of the current value is kept; a value that is not yet binary gets the
		// generic subtype.
		Object current = field.getValue();
		Binary binary = current instanceof Binary ? new Binary(((Binary) current).getType(), bytes) : new Binary(bytes);
		MongoCollection collection = editor.getCollection3(connection, dbName, collName);
		// path names the stored location and q picks the document.
		UpdateResult result = editor.updateDocument(collection, false, false, q,
				new Document("$set", new Document(path, binary)));
		// The cached value changes only after the update returns, even when nothing was modified.
		// If the update throws, the field keeps its old value.
		field.setValue(binary);
		processedCount = result.getModifiedCount();
		setUpdateResult(result);
	}
}
