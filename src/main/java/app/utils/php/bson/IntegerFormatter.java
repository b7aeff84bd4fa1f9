/*
 * Writes an Integer as its plain decimal text, such as -42; the cast throws if the value is not an
 * Integer.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class IntegerFormatter extends AbstractValueWriter  {
   final PhpValueFormatter writer;

   IntegerFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      appendText(buffer, ((Integer) value).toString());
   }
}
