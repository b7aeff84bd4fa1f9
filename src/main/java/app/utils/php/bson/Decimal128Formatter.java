/*
 * Writes a Decimal128 as a PHP Decimal128 constructor that takes the quoted decimal string. The
 * exact digits are kept instead of passing through a binary floating-point literal.
 */
package app.utils.php.bson;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Formatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   Decimal128Formatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      Decimal128 decimal128 = (Decimal128) value;
      writer.addImport("MongoDB\\BSON\\Decimal128");
      appendText(buffer, "new Decimal128(" +
                         PhpValueFormatter.quoteString(decimal128.toString()) +
                         ")");
   }
}
