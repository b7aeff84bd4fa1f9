/*
 * Writes a regular expression as a PHP Regex constructor with the quoted pattern and, when
 * present, the quoted flags. Java Pattern flags are converted to a flag string, while a
 * BsonRegularExpression supplies its pattern and options directly.
 */
package app.utils.php.bson;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.extjson.writers.AbstractValueWriter;

class RegexFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   RegexFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      String pattern, options;
      if (value instanceof Pattern) {
         Pattern regex = (Pattern) value;
         pattern = regex.pattern();
         char[] flags = RegexFlags.toFlagString(regex.flags()).toCharArray();
         // Sorting keeps the flag order stable, so flags converted to xi are written as ix.
         Arrays.sort(flags);
         options = new String(flags);
      } else if (value instanceof BsonRegularExpression) {
         BsonRegularExpression regex = (BsonRegularExpression) value;
         pattern = regex.getPattern();
         options = regex.getOptions();
      } else {
         Logger.warn("Invalid Regex serialization: " + value);
         return;
      }

      writer.addImport("MongoDB\\BSON\\Regex");
      // With no flags, the second argument is omitted, giving new Regex(<quoted pattern>).
      appendText(buffer, "new Regex(" +
                         PhpValueFormatter.quoteString(pattern) +
                         (options.isEmpty() ? "" : ", " + PhpValueFormatter.quoteString(options)) +
                         ")");
   }
}
