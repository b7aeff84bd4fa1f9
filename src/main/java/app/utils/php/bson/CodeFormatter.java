/*
 * Writes BSON JavaScript code as a PHP Javascript constructor call. The quoted source sits on its
 * own, further indented line between the parentheses.
 */
package app.utils.php.bson;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class CodeFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   CodeFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      Code code = (Code) value;
      writer.addImport("MongoDB\\BSON\\Javascript");
      // Each increase is matched by a decrease before the method returns, so the shared indent
      // level is the same afterwards.
      increaseIndent();
      appendText(buffer, "new Javascript(");
      increaseIndent();
      writer.appendNewline(buffer);
      appendText(buffer, "" + PhpValueFormatter.quoteString(code.getCode()));
      decreaseIndent();
      writer.appendNewline(buffer);
      appendText(buffer, ")");
      decreaseIndent();
   }
}
