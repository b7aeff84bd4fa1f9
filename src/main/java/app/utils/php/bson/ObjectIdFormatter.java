/*
 * Writes an ObjectId as a PHP ObjectID constructor that takes the quoted 24-character hex string
 * from toHexString.
 */
package app.utils.php.bson;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   ObjectIdFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      ObjectId oid = (ObjectId) value;
      writer.addImport("MongoDB\\BSON\\ObjectID");
      appendText(buffer, "new ObjectID(" + PhpValueFormatter.quoteString(oid.toHexString()) + ")");
   }
}
