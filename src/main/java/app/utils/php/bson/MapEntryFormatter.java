/*
 * Writes one document field as a PHP array element: the quoted key, the => arrow, then the value
 * rendered through writeValue, which can recurse into nested documents or arrays.
 */
package app.utils.php.bson;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class MapEntryFormatter extends DocumentWriter {
   final PhpValueFormatter writer;

   public MapEntryFormatter(PhpValueFormatter writer, FormatterContext writerSettings) {
      super(writer, writerSettings);
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      Map.Entry<String, Object> entry = (Map.Entry<String, Object>) value;
      appendText(buffer, PhpValueFormatter.quoteString(entry.getKey()));
      appendText(buffer, " => ");
      writeValue(entry.getValue(), buffer, mode);
   }
}
