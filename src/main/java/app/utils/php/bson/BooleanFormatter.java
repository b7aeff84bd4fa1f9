/*
 * Writes a Java Boolean as the PHP constant TRUE or FALSE; the cast fails on any non-Boolean
 * value.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BooleanFormatter extends AbstractValueWriter  {
   final PhpValueFormatter writer;

   BooleanFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      appendText(buffer, ((Boolean) value) ? "TRUE" : "FALSE");
   }
}
