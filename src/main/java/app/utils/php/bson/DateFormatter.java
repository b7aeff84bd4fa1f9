/*
 * Writes a java.util.Date as a PHP UTCDateTime built from its milliseconds since the Unix epoch;
 * the epoch itself gives new UTCDateTime(0).
 */
package app.utils.php.bson;

import java.util.Date;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DateFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   DateFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      Date date = (Date) value;
      writer.addImport("MongoDB\\BSON\\UTCDateTime");
      appendText(buffer, "new UTCDateTime(" + date.getTime() + ")");
   }
}
