/*
 * Writes a DBRef or a BsonDbPointer as DBRef(collection, id) or DBRef(collection, id, database).
 * Each part is handed to the delegate. The output is recorded as one marked range. Any other type
 * logs a warning and writes nothing.
 */
package t3.utils.extjson.writers;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;

class DbRefWriter extends NestedValueWriter {
	
	DbRefWriter(FormatterContext delegate) {
		super(delegate);
    }
	
	@Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        String namespace;
        Object id;
        String database = null;
        if (value instanceof DBRef) {
            DBRef ref = (DBRef) value;
            namespace = ref.getCollectionName();
            id = ref.getId();
            // A DBRef may carry no database name, which leaves this null and drops the third
            // argument.
            database = ref.getDatabaseName();
        } else if (value instanceof BsonDbPointer) {
            BsonDbPointer dbref = (BsonDbPointer) value;
            String completeNamespace = dbref.getNamespace();
            // Splits at the first dot. "shop.orders.archive" gives database "shop" and collection
            // "orders.archive"; a namespace without a dot leaves the database null.
            if (completeNamespace.contains(".")) {
                database = completeNamespace.substring(0, completeNamespace.indexOf('.'));
                namespace = completeNamespace.substring(completeNamespace.indexOf('.') + 1);
            } else {
                namespace = completeNamespace;
            }
            id = dbref.getId();
        } else {
            Logger.warn("Invalid DBRef serialization: " +  value);
            return;
        }

        markStart();

        appendText(buffer, "DBRef(");
        delegate.write(namespace, buffer, outputMode);
        appendText(buffer, ", ");
        delegate.write(id, buffer, outputMode);

        // Written only when a database is known, so the output has either two or three arguments.
        if (database != null) {
            appendText(buffer, ", ");
            delegate.write(database, buffer, outputMode);
        }
        appendText(buffer, ")");

        markEnd();
    }
}
