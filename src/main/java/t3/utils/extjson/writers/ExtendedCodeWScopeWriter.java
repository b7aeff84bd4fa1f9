/*
 * Renders JavaScript code with a scope as a $code/$scope object, accepting either CodeWScope,
 * whose scope is copied into a new Document through toMap, or CodeWithScope, whose scope is
 * already a Document. The code text is JSON-escaped, and the scope goes to the delegate so its
 * fields pass through the same writers as any other document.
 */
package t3.utils.extjson.writers;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.datefilter.StringEscaper;

/**
 * alternative code representation:
 * { "$code" : "...", "$scope" : { ... } }
 */
class ExtendedCodeWScopeWriter extends NestedValueWriter {

    ExtendedCodeWScopeWriter(FormatterContext ctx) {
        super(ctx);
    }

    @Override
    public void write(Object value, StringBuilder out, OutputMode outputMode) {

        String code;
        Document scope;

        if (value instanceof CodeWScope) {
            CodeWScope codeWScope = (CodeWScope) value;
            code = codeWScope.getCode();
            // wrap scope into document
            scope = new Document(codeWScope.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope codeWScope = (CodeWithScope) value;
            code = codeWScope.getCode();
            scope = codeWScope.getScope();
        } else {
            // Any other type only logs a warning and appends nothing, leaving the buffer as it
            // was.
            Logger.warn("Invalid CodeWScope serialization: " + value);
            return;
        }

        appendText(out, "{ \"$code\" : \"");
        appendText(out, StringEscaper.JSON_ESCAPER.escape(code));
        appendText(out, "\" , \"$scope\" : ");
        delegate.write(scope, out, outputMode);

        // Steps the shared indent back one level before the closing brace is indented onto its own
        // line.
        appendNewline(out);
        decreaseIndent();
        appendIndent(out);
        appendText(out, " }");
    }
}
