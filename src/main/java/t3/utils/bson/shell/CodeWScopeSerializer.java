/*
 * Writes JavaScript code with a scope as a "new CodeWithScope(code, scope)" call, taking input
 * from either the legacy CodeWScope or the newer CodeWithScope type. The code and the scope each
 * go on their own indented line, and the scope document is written through writeValue.
 */
package t3.utils.bson.shell;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class CodeWScopeSerializer extends DocumentWriter {
    final JavaSourceWriter writer;

    public CodeWScopeSerializer(JavaSourceWriter writer, FormatterContext context) {
        super(writer, context);
        this.writer = writer;
    }

    @Override public void write(Object val, StringBuilder out, OutputMode mode) {
        String code;
        Document scope;

        if (val instanceof CodeWScope) {
            CodeWScope codeScope = (CodeWScope) val;
            code = codeScope.getCode();
            // The legacy scope is turned into a Document through its map, so both input types hand
            // writeValue the same kind of value.
            scope = new Document(codeScope.getScope().toMap());
        }
        else if (val instanceof CodeWithScope) {
            CodeWithScope codeScope = (CodeWithScope) val;
            code = codeScope.getCode();
            scope = codeScope.getScope();
        }
        else {
            // Any other type logs a warning and writes nothing to out.
            Logger.warn("Invalid CodeWScope serialization: " + val);
            return;
        }

        writer.addImport("org.bson.types.CodeWithScope");

        // Each increaseIndent is matched by a decreaseIndent below; the inner level covers the two
        // argument lines, and the closing parenthesis is written after that level is dropped.
        increaseIndent();
        appendText(out, "new CodeWithScope(");
        increaseIndent();

        writer.appendNewline(out);
        appendText(out, writer.quote(code) + ",");

        writer.appendNewline(out);
        writeValue(scope, out, mode);

        decreaseIndent();
        writer.appendNewline(out);
        appendText(out, ")");
        decreaseIndent();
    }
}
