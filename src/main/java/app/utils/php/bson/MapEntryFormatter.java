package app.utils.php.bson;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.php.DocumentWriter;

/**
 * Writes one map entry as a PHP array pair, 'key' => value, with the key always quoted as a
 * string.
 */
class MapEntryFormatter extends DocumentWriter {
   final PythonValueFormatter writer;

   public MapEntryFormatter(PythonValueFormatter writer, FormatterContext writerSettings) {
      super(writer, writerSettings);
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      // The cast is unchecked, and a key that is not a String fails only when it is quoted.
      Map.Entry<String, Object> entry = (Map.Entry<String, Object>) value;
      appendText(buffer, PythonValueFormatter.quoteString(entry.getKey()));
      appendText(buffer, " => ");
      writeValue(entry.getValue(), buffer, mode);
   }
}
