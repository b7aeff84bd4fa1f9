/*
 * Renders JavaScript code with a scope document as `new Code(code, scope)` spread over indented
 * lines. It accepts either the legacy CodeWScope type or CodeWithScope. The scope goes through the
 * inherited writeValue, so it renders as a nested document.
 */
package t3.utils.javascript;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class CodeWScopeSerializer extends DocumentWriter {

    final JsWriter writer;

    public CodeWScopeSerializer(JsWriter writer, FormatterContext context) {
        super(writer, context);
        this.writer = writer;
    }

    @Override
    public void write(Object value, StringBuilder builder, OutputMode outputMode) {
        String code;
        Document scope;

        // The legacy type's scope is converted to a map and copied into a Document so that both
        // branches pass the same type to writeValue.
        if (value instanceof CodeWScope) {
            CodeWScope cv = (CodeWScope) value;
            code = cv.getCode();
            scope = new Document(cv.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope cv = (CodeWithScope) value;
            code = cv.getCode();
            scope = cv.getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            return;
        }

        writer.addImport("Code");
        appendText(builder, "new Code(");
        increaseIndent();
        writer.appendNewline(builder);
        appendText(builder, writer.quote(code) + ",");
        writer.appendNewline(builder);
        writeValue(scope, builder, outputMode);
        // Indent drops before the last newline so the closing parenthesis lines up with "new
        // Code(".
        decreaseIndent();
        writer.appendNewline(builder);
        appendText(builder, ")");
    }
}
