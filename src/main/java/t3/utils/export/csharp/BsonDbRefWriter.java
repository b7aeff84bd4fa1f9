/*
 * Emits a DBRef or a BSON DB pointer as a chained BsonDocument builder. Both inputs are first
 * reduced to a collection, an id and an optional database, so a single code path writes the $ref,
 * $id and $db entries. The id goes through the shared value dispatch, so it can expand to any
 * nested expression.
 */
package t3.utils.export.csharp;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

/**
 * Writes a DBRef or DB pointer as a BsonDocument with "$ref", "$id" and "$db" (when known)
 * entries.
 */
class BsonDbRefWriter extends DocumentWriter {
    final BsonWriter writer;

    public BsonDbRefWriter(BsonWriter writer, FormatterContext formatterContext) {
        super(writer, formatterContext);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode mode) {
        // database stays null unless the source supplies one, and a null here later suppresses the
        // $db entry.
        String database = null;
        String collection;
        final Object id;
        if (value instanceof DBRef) {
            DBRef dbRef = (DBRef) value;
            collection = dbRef.getCollectionName();
            id = dbRef.getId();
            database = dbRef.getDatabaseName();
        } else if (value instanceof BsonDbPointer) {
            BsonDbPointer dbPointer = (BsonDbPointer) value;
            String namespace = dbPointer.getNamespace();
            // The pointer namespace is split at its first dot: shop.orders.items gives database
            // shop and collection orders.items. A namespace with no dot is only a collection name.
            if (namespace.contains(".")) {
                database = namespace.substring(0, namespace.indexOf('.'));
                collection = namespace.substring(namespace.indexOf('.') + 1);
            } else {
                collection = namespace;
            }
            id = dbPointer.getId();
        } else {
            // Any other type logs a warning and writes nothing, not even the import.
            Logger.warn("Invalid DBRef serialization: " + value);
            return;
        }

        writer.addImport("MongoDB.Bson");
        // Indentation is raised twice here and lowered twice at the end, the same pairing the
        // collection writers use.
        increaseIndent();
        appendText(builder, "new BsonDocument()");
        increaseIndent();
        writer.flushLine(builder);
        appendText(builder, ".Add(\"$ref\", " + writer.quote(collection) + ")");

        writer.flushLine(builder);
        appendText(builder, ".Add(\"$id\", ");
        int start = writer.getLineCount();
        writeValue(id, builder, mode);
        // A multi-line id puts its closing parenthesis on a fresh line.
        if (writer.getLineCount() > start) {
            writer.flushLine(builder);
        }
        appendText(builder, ")");
        if (database != null) {
            writer.flushLine(builder);
            appendText(builder, ".Add(\"$db\", " + writer.quote(database) + ")");
        }
        decreaseIndent();
        decreaseIndent();
    }

}
