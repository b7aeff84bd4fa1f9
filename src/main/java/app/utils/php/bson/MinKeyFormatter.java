/*
 * Writes the BSON MinKey marker as new MinKey() and registers its namespace with the shared
 * writer; the value itself is ignored.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MinKeyFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   MinKeyFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      writer.addImport("MongoDB\\BSON\\MinKey");
      appendText(buffer, "new MinKey()");
   }
}
