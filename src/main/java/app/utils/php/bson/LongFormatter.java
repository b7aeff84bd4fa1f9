/*
 * Writes a Long as its plain decimal text with no suffix, such as 9000000000; the cast requires a
 * Long.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class LongFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   LongFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      appendText(buffer, ((Long) value).toString());
   }
}
