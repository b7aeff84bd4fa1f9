/*
 * Turns either reference type into a Java expression of chained append calls on a new Document.
 * The collection, id and optional database are taken from the value, and the id is written through
 * writeValue for its own type.
 */
package t3.utils.bson.shell;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

/**
 * Writes a DBRef or a BsonDbPointer as a Document holding $ref, $id and $db fields.
 */
class DbRefSerializer extends DocumentWriter {
    final JavaSourceWriter writer;

    public DbRefSerializer(JavaSourceWriter writer, FormatterContext context) {
        super(writer, context);
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        String collection;
        Object id;
        // This stays null for a DBRef without a database name or a pointer namespace without a
        // dot, and then the $db append is left out.
        String db = null;

        if (val instanceof DBRef) {
            DBRef ref = (DBRef) val;
            collection = ref.getCollectionName();
            id = ref.getId();
            db = ref.getDatabaseName();
        }
        else if (val instanceof BsonDbPointer) {
            BsonDbPointer ptr = (BsonDbPointer) val;
            String ns = ptr.getNamespace();
            // The database is the text before the first dot and the collection is everything after
            // it, so "shop.orders.archive" gives db "shop" and collection "orders.archive".
            if (ns.contains(".")) {
                db = ns.substring(0, ns.indexOf('.'));
                collection = ns.substring(ns.indexOf('.') + 1);
            }
            else collection = ns;
            id = ptr.getId();
        }
        else {
            Logger.warn("Invalid DBRef serialization: " + val);
            return;
        }

        writer.addImport("org.bson.Document");

        // Both indent levels opened here are closed at the end without a trailing newline, so the
        // last append line ends the expression.
        increaseIndent();
        appendText(out, "new Document()");
        increaseIndent();

        writer.appendNewline(out);
        appendText(out, ".append(\"$ref\", " + writer.quote(collection) + ")");

        writer.appendNewline(out);
        appendText(out, ".append(\"$id\", ");
        writeValue(id, out, mode);
        appendText(out, ")");

        if (db != null) {
            writer.appendNewline(out);
            appendText(out, ".append(\"$db\", " + writer.quote(db) + ")");
        }

        decreaseIndent();
        decreaseIndent();
    }
}
