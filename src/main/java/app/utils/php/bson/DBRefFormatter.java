/*
 * Converts either reference form into a Document with $ref, $id and $db entries and hands it to
 * writeValue. The reference is therefore rendered like any other document, not as a dedicated PHP
 * class.
 */
package app.utils.php.bson;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

/**
 * Writes a DBRef or a BSON DB pointer as an array with $ref, $id and $db keys.
 */
class DBRefFormatter extends DocumentWriter {
   final PhpValueFormatter writer;

   public DBRefFormatter(PhpValueFormatter writer, FormatterContext writerSettings) {
      super(writer, writerSettings);
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      String collection;
      Object id;
      String database = null;
      if (value instanceof DBRef) {
         DBRef dbRef = (DBRef) value;
         collection = dbRef.getCollectionName();
         id = dbRef.getId();
         database = dbRef.getDatabaseName();
      } else if (value instanceof BsonDbPointer) {
         BsonDbPointer pointer = (BsonDbPointer) value;
         String namespace = pointer.getNamespace();
         // The namespace splits at the first dot: shop.orders gives database shop and collection
         // orders, and a.b.c gives database a and collection b.c. Without a dot, the database
         // stays null.
         if (namespace.contains(".")) {
            database = namespace.substring(0, namespace.indexOf('.'));
            collection = namespace.substring(namespace.indexOf('.') + 1);
         } else {
            collection = namespace;
         }

         id = pointer.getId();
      } else {
         Logger.warn("Invalid DBRef serialization: " + value);
         return;
      }

      // The $db entry is appended even when database is null, so it is written with a null value.
      Document document = new Document()
         .append("$ref", collection)
         .append("$id", id)
         .append("$db", database);
      writeValue(document, buffer, mode);
   }
}
