/*
 * Appends the PHP constant NULL whatever value is passed in, without registering any import.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NullFormatter extends AbstractValueWriter  {
   final PhpValueFormatter writer;

   NullFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      appendText(buffer, "NULL");
   }
}
