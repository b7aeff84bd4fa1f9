/*
 * Renders a legacy CodeWScope or a CodeWithScope as a multi-line new CodeWithScope(code, scope)
 * call. It extends DocumentWriter so that the scope document is written by the inherited
 * writeValue, which formats nested documents the same way as the rest of the output. Any other
 * value logs a warning and writes nothing.
 */
package t3.utils.codegen.java;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class CodeWScopeSerializer extends DocumentWriter
{
    final ValueWriterRegistry translator;

    public CodeWScopeSerializer(ValueWriterRegistry translator, FormatterContext fmt) {
        super(translator, fmt);
        this.translator = translator;
    }

    @Override
    public void write(Object value, StringBuilder buf, OutputMode mode)
    {
        String code;
        Document scope;
        if (value instanceof CodeWScope) {
            CodeWScope cws = (CodeWScope) value;
            code = cws.getCode();
            // The legacy scope is copied into a Document through toMap, so both branches pass
            // writeValue the same type.
            scope = new Document(cws.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope cws = (CodeWithScope) value;
            code = cws.getCode();
            scope = cws.getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            return;
        }

        translator.addImport("org.bson.types.CodeWithScope");
        // The outer indent covers the call and the inner indent covers its arguments. Because the
        // inner level is dropped before the last newline, the closing parenthesis lands at the
        // outer level. The two decreases undo the two increases, so the indent after this call is
        // the same as before it.
        increaseIndent();
        appendText(buf, "new CodeWithScope(");
        increaseIndent();
        translator.appendNewline(buf);
        appendText(buf, translator.quoteString(code) + ",");
        translator.appendNewline(buf);
        writeValue(scope, buf, mode);
        decreaseIndent();
        translator.appendNewline(buf);
        appendText(buf, ")");
        decreaseIndent();
    }
}
