/*
 * Renders a database reference as a BasicDBObject built with chained append calls for $ref, $id
 * and, when known, $db. It accepts either a driver DBRef or a BsonDbPointer and reduces both to a
 * collection name, an optional database name and an id. The id goes through the inherited value
 * writing, so any BSON type can appear there.
 */
package t3.utils.codegen.bson;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class DBRefWriter extends DocumentWriter {
	final JavaValueFormatter context;

	public DBRefWriter(JavaValueFormatter context, FormatterContext formatterContext) {
		super(context, formatterContext);
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		String collectionName = null;
		String databaseName = null;
		Object idValue = null;

		if (valueToEncode instanceof DBRef) {
			DBRef dbRef = (DBRef) valueToEncode;
			collectionName = dbRef.getCollectionName();
			idValue = dbRef.getId();
			databaseName = dbRef.getDatabaseName();
		} else if (valueToEncode instanceof BsonDbPointer) {
			BsonDbPointer dbRef = (BsonDbPointer) valueToEncode;
			// Some details may exist in namespace, but we don't know if it actually represents specific database and
			// collection name. Attempt to get the names, although this info is redundant.
			String namespaceString = dbRef.getNamespace();
			// The namespace is split at the first dot: "shop.orders.v2" gives database "shop" and
			// collection "orders.v2". A name with no dot, such as "orders", leaves the database
			// null, so no $db line is emitted.
			if (namespaceString.contains(".")) {
				databaseName = namespaceString.substring(0, namespaceString.indexOf('.'));
				collectionName = namespaceString.substring(namespaceString.indexOf('.') + 1);
			} else {
				collectionName = namespaceString;
			}
			idValue = ((BsonDbPointer) valueToEncode).getId();
		} else {
			// Any other input only logs a warning, returning before an import or any text is
			// written.
			Logger.warn("Invalid DBRef serialization: " + valueToEncode);
			return;
		}

		context.addImport("com.mongodb.BasicDBObject");
		// Both indent levels pushed here are popped together at the end, after the last append
		// line, so the chained lines are written at the deeper level.
		increaseIndent();
		appendText(output, "new BasicDBObject()");
		increaseIndent();
		context.appendNewline(output);
		appendText(output, ".append(\"$ref\", " + context.quote(collectionName) + ")");
		context.appendNewline(output);
		appendText(output, ".append(\"$id\", ");
		writeValue(idValue, output, mode);
		appendText(output, ")");
		if (databaseName != null) {
			context.appendNewline(output);
			appendText(output, ".append(\"$db\", " + context.quote(databaseName) + ")");
		}

		decreaseIndent();
		decreaseIndent();
	}
}
