/*
 * Writes a BsonTimestamp as a PHP Timestamp constructor; any other value is only logged and
 * appends nothing.
 */
package app.utils.php.bson;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class TimestampFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   TimestampFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      if (value instanceof BsonTimestamp) {
         BsonTimestamp timestamp = (BsonTimestamp) value;
         int seconds = timestamp.getTime();
         int inc = timestamp.getInc();
         writer.addImport("MongoDB\\BSON\\Timestamp");
         // The increment comes first and the seconds second, so seconds 100 with inc 3 becomes new
         // Timestamp(3, 100).
         appendText(buffer, "new Timestamp(" + inc + ", " + seconds + ")");
      } else {
         Logger.warn("Invalid timestamp serialization: " + value);
      }
   }
}
