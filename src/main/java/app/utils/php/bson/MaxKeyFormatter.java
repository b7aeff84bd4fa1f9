/*
 * Writes the BSON MaxKey marker as new MaxKey() and registers its namespace with the shared
 * writer; the value itself is ignored.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MaxKeyFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   MaxKeyFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      writer.addImport("MongoDB\\BSON\\MaxKey");
      appendText(buffer, "new MaxKey()");
   }
}
