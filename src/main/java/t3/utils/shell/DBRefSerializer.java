/*
 * Writes a DBRef or BsonDbPointer as a DBRef(collection, id[, database]) call and registers its
 * import with the formatter. The id goes through writeValue. The formatter's line count before and
 * after the id decides whether the remaining arguments and the closing parenthesis go on new
 * lines.
 */
package t3.utils.shell;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class DBRefSerializer extends DocumentWriter {

    final PythonValueFormatter serializer;
    
    public DBRefSerializer(PythonValueFormatter serializer, FormatterContext formatCtx) {
        super(serializer, formatCtx);
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        String collectionName = null;
        String dbName = null;
        Object id = null;

        if (value instanceof DBRef) {
            DBRef r = (DBRef) value;
            collectionName = r.getCollectionName();
            id = r.getId();
            dbName = r.getDatabaseName();
        } else if (value instanceof BsonDbPointer) {
            BsonDbPointer p = (BsonDbPointer)value;            
            String namespace = p.getNamespace();
            // A pointer namespace splits at its first dot, so "shop.orders.archive" gives database
            // "shop" and collection "orders.archive". Without a dot, the whole namespace is the
            // collection and no database argument is written.
            if (namespace.contains(".")) {
                dbName = namespace.substring(0,namespace.indexOf('.'));
                collectionName = namespace.substring(namespace.indexOf('.')+1);
            } else {
                collectionName = namespace;
            }
            id = p.getId();
        } else {
            // Any other value is logged and nothing is appended to sb.
            Logger.warn("Invalid DBRef serialization: " + value);
            return;
        }
        
        serializer.addImport("bson.dbref.DBRef");
        appendText(sb, "DBRef(");
        
        this.increaseIndent();
        appendText(sb, serializer.quote(collectionName) + ", ");

        // An id that needs its own line starts on a new one; if it spanned
        // several lines, the remaining arguments and the closing parenthesis do too.
        int preldw = serializer.getLineCount();
        if (serializer.hasContent(id))
            serializer.appendNewline(sb);
        writeValue(id, sb, outputMode);
        
        if (dbName != null) {
            appendText(sb, ", ");
            if (serializer.getLineCount() > preldw) 
                serializer.appendNewline(sb);
            appendText(sb, serializer.quote(dbName));
        }

        // The indent drops before the closing newline so the parenthesis lines up with the DBRef
        // call rather than with its arguments.
        this.decreaseIndent();
        
        if (serializer.getLineCount() > preldw) 
            serializer.appendNewline(sb);
        appendText(sb, ")");
    }

}
