/*
 * Writes JavaScript code with a scope as a PHP Javascript constructor that takes the quoted code
 * and the scope. It accepts both the legacy CodeWScope and CodeWithScope. The legacy scope is
 * copied into a Document, so both forms reach writeValue as the same type.
 */
package app.utils.php.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class CodeWScopeFormatter extends DocumentWriter {
   final PhpValueFormatter writer;

   public CodeWScopeFormatter(PhpValueFormatter writer, FormatterContext writerSettings) {
      super(writer, writerSettings);
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      String code;
      Document scope;
      if (value instanceof CodeWScope) {
         CodeWScope codeWScope = (CodeWScope) value;
         code = codeWScope.getCode();
         scope = new Document(codeWScope.getScope().toMap());
      } else if (value instanceof CodeWithScope) {
         CodeWithScope codeWScope = (CodeWithScope) value;
         code = codeWScope.getCode();
         scope = codeWScope.getScope();
      } else {
         // Any other type is logged, and nothing is appended to the buffer.
         Logger.warn("Invalid CodeWScope serialization: " + value);
         return;
      }

      writer.addImport("MongoDB\\BSON\\Javascript");
      // This line count is taken before the scope is written and compared below to see whether the
      // scope added lines.
      int index = writer.getLineCount();
      appendText(buffer, "new Javascript(");
      increaseIndent();
      appendText(buffer, PhpValueFormatter.quoteString(code) + ",");

      // A scope with content starts on a new line; otherwise it follows the comma after a single
      // space.
      if (writer.hasContent(scope)) {
         writer.appendNewline(buffer);
      } else {
         appendText(buffer, " ");
      }

      writeValue(scope, buffer, mode);
      decreaseIndent();

      // the closing parenthesis goes on its own line once the scope spanned several lines
      if (writer.getLineCount() > index) {
         writer.appendNewline(buffer);
      }

      appendText(buffer, ")");
   }
}
