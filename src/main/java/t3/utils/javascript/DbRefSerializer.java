/*
 * Renders a database reference from either a DBRef or a BsonDbPointer as `new DBRef(collection,
 * id[, db])` and records the DBRef import; any other type is logged and skipped.
 */
package t3.utils.javascript;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class DbRefSerializer extends DocumentWriter {

    final JsWriter writer;

    public DbRefSerializer(JsWriter writer, FormatterContext context) {
        super(writer, context);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        String collName;
        Object id;
        String dbName = null;

        if (value instanceof DBRef) {
            DBRef ref = (DBRef) value;

            collName = ref.getCollectionName();
            id = ref.getId();
            dbName = ref.getDatabaseName();
        } else if (value instanceof BsonDbPointer) {
            BsonDbPointer ref = (BsonDbPointer) value;
            String ns = ref.getNamespace();

            // A pointer namespace splits at its first dot: "shop.orders.archive" gives the
            // database "shop" and the collection "orders.archive". Without a dot, the whole
            // namespace is the collection and no database argument is written.
            if (ns.contains(".")) {
                dbName = ns.substring(0, ns.indexOf('.'));
                collName = ns.substring(ns.indexOf('.') + 1);
            } else {
                collName = ns;
            }
            id = ref.getId();
        } else {
            Logger.warn("Invalid DBRef serialization: " + value);
            return;
        }

        writer.addImport("DBRef");
        appendText(builder, "new DBRef(");
        increaseIndent();
        // Line breaks are written as literal "\n" inside the text here, not through
        // writer.appendNewline as the other serializers do.
        appendText(builder, "\n" + writer.quote(collName) + ",\n");

        writeValue(id, builder, outputMode);

        // The third argument appears only when a database name is known; a DBRef built without one
        // returns null.
        if (dbName != null) {
            appendText(builder, ",\n" + writer.quote(dbName));
        }
        decreaseIndent();
        appendText(builder, "\n)");
    }
}
